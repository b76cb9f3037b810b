package com.bravano.vvportal.viewer.pdf.turning;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.display.DisplayUtils;
import com.bravano.vvportal.helper.PageIndexUtils;
import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.reader.page.link.model.LinkPageData;
import com.bravano.vvportal.reader.page.link.model.LinkStyle;
import com.bravano.vvportal.viewer.fullscreen.BaseLinkView;
import com.bravano.vvportal.viewer.turning.PageImageLoader;
import com.bravano.vvportal.viewer.turning.ViewerTurningFragment;

/**
 * 左右翻页的一屏：一页（横屏双页时两页）的图片、清晰渲染图、书签标记和链接
 */
public class ViewerPageFragment extends PageImageLoader implements ViewerTurningFragment.PageViewCallback, PageImageLoader.OnPageImageListener {
    private int rightPage;
    private ImageView renderImage;
    private View bookmarkMark;
    private ViewerTurningFragment turning;
    private PageLinks links;

    public static ViewerPageFragment newInstance(int position) {
        ViewerPageFragment fragment = new ViewerPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.viewer_fragment_page, container, false);
        pageParams = viewerActivity.readerPage;
        int[] pages = PageIndexUtils.getSpreadPages(DisplayUtils.isLandscape(), pageParams.singlePageMode, pageParams.isReversed, getArguments().getInt("position"));
        currentIndex = pages[0];
        rightPage = pages[1];

        pageContainer = root.findViewById(R.id.rl_viewer_page);
        frontImage = root.findViewById(R.id.iv_viewer_page_front);
        backImage = root.findViewById(R.id.iv_viewer_page_back);
        renderImage = root.findViewById(R.id.iv_viewer_page_render);
        bookmarkMark = root.findViewById(R.id.iv_viewer_page_bookmark);
        layoutImages();
        setupBaseViews(root);

        links = new PageLinks(viewerActivity, pageContainer);
        turning = (ViewerTurningFragment) getParentFragment();
        turning.pageViews.register(currentIndex, this);
        loadThumbnails();
        refreshContent();
        return root;
    }

    // 页面图片按阅读页算好的位置摆放：双页时左右各占一半
    private void layoutImages() {
        boolean spread = rightPage > 0;
        int width = (int) (spread ? viewerActivity.readerPage.pageWidth / 2 : viewerActivity.readerPage.pageWidth);
        place(frontImage, viewerActivity.readerPage.pageLeft, width);
        place(backImage, viewerActivity.readerPage.pageLeft + width, width);
        backImage.setVisibility(spread ? View.VISIBLE : View.GONE);
    }

    private void place(View view, float left, int width) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, (int) viewerActivity.readerPage.pageHeight);
        lp.leftMargin = (int) left;
        lp.topMargin = (int) viewerActivity.readerPage.pageTop;
        view.setLayoutParams(lp);
    }

    // 整页按显示大小渲染
    private void renderFullPage() {
        int w = (int) pageParams.viewWidth;
        int h = (int) pageParams.viewHeight;
        renderPages(this, new int[]{w, h, 0, 0, 0, 0, w, h});
    }

    @Override
    public void onPageImageLoaded(int left, int top, int width, int height, Bitmap bitmap) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        lp.leftMargin = (int) viewerActivity.readerPage.pageLeft + left;
        lp.topMargin = (int) viewerActivity.readerPage.pageTop + top;
        renderImage.setLayoutParams(lp);
        renderImage.setImageBitmap(bitmap);
        renderImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        turning.pageViews.recycle(currentIndex);
        super.onDestroyView();
    }

    @Override
    public void reset() {
        pageContainer.setScaleX(1f);
        pageContainer.setScaleY(1f);
        pageContainer.setTranslationX(0);
        pageContainer.setTranslationY(0);
        for (BaseLinkView view : links.views) view.resetState();
    }

    @Override
    public void refresh() {
        loadThumbnails();
        renderFullPage();
    }

    @Override
    public void notifyUpdated() {
        if (needsRefresh) refresh();
    }

    @Override
    public void onFinished() {
        for (BaseLinkView view : links.views) view.resetState();
    }

    @Override
    public void activate() {
        for (BaseLinkView view : links.views) view.onPageShown();
    }

    @Override
    public void setBookmarked(int page, boolean bookmarked) {
        bookmarkMark.setVisibility(bookmarked ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onLinkItemTapped(LinkItem item) {
        for (BaseLinkView view : links.views) view.updateSelectStatus(view.linkItem == item);
    }

    @Override
    public void onLinkItemChanged(LinkItem item, boolean adding, LinkStyle style) {
        BaseLinkView view = links.find(item);
        if (view != null) links.remove(view);
        if (adding) {
            item.style = style;
            links.add(item, item.pageNumber == rightPage);
        }
    }

    @Override
    public void bindContent(LinkPageData left, LinkPageData right, BaseLinkView linkView) {
        links.bind(left, right, rightPage, linkView);
    }

    @Override
    public boolean handleTap(float x, float y) {
        return links.tap(x, y);
    }

    @Override
    public BaseLinkView findLinkView(LinkItem item) {
        return links.find(item);
    }

    // 放大查看时页面跟随平移、缩放
    @Override
    public void onPan(float x, float y) {
        pageContainer.setTranslationX(x);
        pageContainer.setTranslationY(y);
    }

    @Override
    public void onPinch(float scale, float focusX, float focusY) {
        pageContainer.setPivotX(focusX);
        pageContainer.setPivotY(focusY);
        pageContainer.setScaleX(scale);
        pageContainer.setScaleY(scale);
    }

    // 放大查看的页变化后重新渲染清晰图
    @Override
    public void onZoomChanged(int first, int second) {
        renderFullPage();
    }

    @Override
    public void setScrolling(boolean scrolling) {
        for (BaseLinkView view : links.views) view.setDraggingStatus(scrolling);
    }

    @Override
    public void release() {
        links.clear();
        cancelLoading();
    }

    // 页面放大时单指拖动平移页面
    @Override
    public boolean handlePanZoom(float x, float y) {
        if (pageContainer.getScaleX() <= 1f) return false;
        onPan(pageContainer.getTranslationX() - x, pageContainer.getTranslationY() - y);
        return true;
    }

    @Override
    public void onSwapped(int previousPage, int targetPage) {
        pause();
    }

    @Override
    public void clearCache() {
        cancelLoading();
        renderImage.setVisibility(View.INVISIBLE);
        needsRefresh = true;
    }

    @Override
    public void onReady() {
        if (frontImage.getDrawable() == null) loadThumbnails();
    }

    @Override
    public void onSettled() {
        renderFullPage();
        activate();
    }

    @Override
    public void refreshContent() {
        bindContent(viewerActivity.getLinkPage(currentIndex), viewerActivity.getLinkPage(rightPage), null);
    }

    @Override
    public void pause() {
        for (BaseLinkView view : links.views) view.pauseVideo();
    }

    @Override
    public RelativeLayout getPageLayout() {
        return pageContainer;
    }
}
