package com.bravano.vvportal.viewer.pdf.turning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * 包住书页的手势层：把点击、双击、长按、拖动、快速滑动和双指缩放告诉左右翻页（Listener）或上下翻页（GestureCallback），
 * 触摸事件照常交给书页；左右翻页时没有被消耗的点击当作本视图的点击（performClick）。点在左右边缘的 1/5 处时翻页。
 */
public class ViewerBookGestureDetectorView extends FrameLayout {

    public interface Listener {
        void onNextPage();

        void onPrevPage();

        boolean onGestureTap(float x, float y);

        boolean onGesturePanZoom(float x, float y);

        void onDoubleTap();

        void onGesturePinch(float dist, float tlX, float tlY);

        void onScrollBegin(float tlX, float tlY);

        void onScroll(float dx, float dy);

        void onScrollEnd(float dx, float dy);

        void onCancelGesture();

        void onGesturePan(float vx, float vy);

        void onGestureTouch(MotionEvent event);

        void onGestureRelease();
    }

    public interface GestureCallback {
        void onSkipEndImage();

        void onToggleFavorite();

        void onGestureEnd();

        void onSingleTap(MotionEvent e);

        void onPreviousPage();

        void onNextPage();

        void onDoubleTap(float x, float y);

        void onContentRequest(float x, float y);

        boolean onLinkTap(float x, float y);

        boolean onTap(float x, float y);

        void onLinkInfoRequest(float x, float y);

        void onZoomOut(float scaleFactor, float x, float y);

        void onLongPress(float x, float y);
    }

    private Listener listener;
    private GestureCallback callback;
    private final GestureDetector detector;
    private final ScaleGestureDetector scaleDetector;
    private float lastFocusX;
    private float lastFocusY;

    public ViewerBookGestureDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTapAt(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) listener.onDoubleTap();
                if (callback != null) callback.onDoubleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (callback != null) callback.onLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                return listener != null && !scaleDetector.isInProgress() && listener.onGesturePanZoom(dx, dy);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (listener != null) listener.onGesturePan(vx, vy);
                return false;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                lastFocusX = d.getFocusX();
                lastFocusY = d.getFocusY();
                if (listener != null) listener.onScrollBegin(lastFocusX, lastFocusY);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (listener != null) {
                    listener.onGesturePinch(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                    listener.onScroll(lastFocusX - d.getFocusX(), lastFocusY - d.getFocusY());
                }
                if (callback != null && d.getScaleFactor() < 1f) callback.onZoomOut(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                lastFocusX = d.getFocusX();
                lastFocusY = d.getFocusY();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                if (listener != null) listener.onScrollEnd(d.getFocusX(), d.getFocusY());
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setGestureCallback(GestureCallback callback) {
        this.callback = callback;
    }

    private void onTapAt(MotionEvent e) {
        float x = e.getRawX();
        float y = e.getRawY();
        boolean consumed = false;
        if (listener != null) consumed = listener.onGestureTap(x, y);
        if (callback != null) consumed = callback.onLinkTap(x, y) || callback.onTap(x, y);
        if (consumed) return;

        float edge = getWidth() / 5f;
        if (e.getX() < edge) {
            if (listener != null) listener.onPrevPage();
            if (callback != null) callback.onPreviousPage();
        } else if (e.getX() > getWidth() - edge) {
            if (listener != null) listener.onNextPage();
            if (callback != null) callback.onNextPage();
        } else if (callback != null) {
            callback.onSingleTap(e);
        } else {
            performClick();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onCancelGesture();
                    listener.onGestureTouch(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onGestureRelease();
                if (callback != null) callback.onGestureEnd();
                break;
        }
        scaleDetector.onTouchEvent(ev);
        detector.onTouchEvent(ev);
        if (!scaleDetector.isInProgress()) super.dispatchTouchEvent(ev);
        return true;
    }
}
