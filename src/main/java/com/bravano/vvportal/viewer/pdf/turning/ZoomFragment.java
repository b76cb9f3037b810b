package com.bravano.vvportal.viewer.pdf.turning;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseFragment;

/**
 * 放大查看：把当前页画成图片后按手势缩放（1~4 倍）、平移，缩回 1 倍时关闭
 */
public class ZoomFragment extends BaseFragment {
    private static final float MAX_SCALE = 4f;

    public interface Callback {
        void onTurnToPage(int pageIndex);

        void onZoomClosed();

        void onZoomPan(float tlX, float tlY);

        void onZoomPinch(float scale, float tlX, float tlY);

        void onZoomPagesChanged(int leftPage, int first, int second);
    }

    private Callback callback;
    private ImageView zoomImage;
    private RelativeLayout pageLayout;
    private int page;
    private float scale = 1f;
    private float transX;
    private float transY;
    private ValueAnimator flingAnimator;

    public static ZoomFragment newInstance() {
        return new ZoomFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.viewer_fragment_zoom, container, false);
        zoomImage = root.findViewById(R.id.iv_viewer_zoom);
        refresh();
        return root;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // 放大查看时换了页，通知页面重新渲染
    public void setPage(int page) {
        if (this.page != page && scale > 1f && callback != null) callback.onZoomPagesChanged(page, page, page + 1);
        this.page = page;
    }

    public void attachTo(RelativeLayout layout) {
        pageLayout = layout;
        refresh();
    }

    // 重新把当前页画成图片
    public void refresh() {
        if (zoomImage == null || pageLayout == null || pageLayout.getWidth() == 0) return;
        Bitmap snapshot = Bitmap.createBitmap(pageLayout.getWidth(), pageLayout.getHeight(), Bitmap.Config.ARGB_8888);
        pageLayout.draw(new Canvas(snapshot));
        zoomImage.setImageBitmap(snapshot);
        apply();
    }

    public void reset() {
        cancelAnimation();
        scale = 1f;
        transX = 0;
        transY = 0;
        apply();
    }

    private void apply() {
        if (zoomImage == null) return;
        float maxX = zoomImage.getWidth() * (scale - 1);
        float maxY = zoomImage.getHeight() * (scale - 1);
        transX = Math.max(-maxX, Math.min(0, transX));
        transY = Math.max(-maxY, Math.min(0, transY));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(transX, transY);
        zoomImage.setImageMatrix(matrix);
    }

    // 单指拖动平移，已放大时消耗手势
    public boolean panZoom(float dx, float dy) {
        if (scale <= 1f) return false;
        transX -= dx;
        transY -= dy;
        apply();
        if (callback != null) callback.onZoomPan(transX, transY);
        return true;
    }

    public void pinch(float factor, float focusX, float focusY) {
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        float f = newScale / scale;
        transX = focusX - (focusX - transX) * f;
        transY = focusY - (focusY - transY) * f;
        scale = newScale;
        apply();
        if (callback != null) callback.onZoomPinch(scale, transX, transY);
    }

    public void beginScroll(float x, float y) {
        cancelAnimation();
    }

    public void scroll(float dx, float dy) {
        panZoom(dx, dy);
    }

    public void endScroll(float x, float y) {
        if (scale <= 1f) close();
    }

    // 双击：已放大时还原并关闭，否则放大两倍
    public void doubleTap() {
        if (scale > 1f) {
            close();
        } else if (zoomImage != null) {
            pinch(2f, zoomImage.getWidth() / 2f, zoomImage.getHeight() / 2f);
        }
    }

    // 快速滑动后继续平移一段
    public void pan(float vx, float vy) {
        cancelAnimation();
        flingAnimator = ValueAnimator.ofFloat(1f, 0f);
        flingAnimator.setDuration(300);
        flingAnimator.addUpdateListener(a -> panZoom(-vx * 0.016f * (float) a.getAnimatedValue(), -vy * 0.016f * (float) a.getAnimatedValue()));
        flingAnimator.start();
    }

    public void cancelAnimation() {
        if (flingAnimator != null) flingAnimator.cancel();
        flingAnimator = null;
    }

    private void close() {
        reset();
        if (callback != null) callback.onZoomClosed();
    }
}
