package com.bravano.vvportal.viewer.pdf.turning;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.core.state.ViewerState;
import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.reader.page.link.model.LinkPageData;
import com.bravano.vvportal.reader.page.link.model.LinkStyle;
import com.bravano.vvportal.viewer.fullscreen.BaseLinkView;
import com.bravano.vvportal.viewer.render.PageRenderer;

/**
 * 上下翻页的一页：页宽铺满屏宽，页面图片由 PageRenderer 画出，上面是书签标记和链接
 */
public class TurningPageHolder extends RecyclerView.ViewHolder {
    public int pageNum;
    private final ViewerState state;
    private final ImageView pageImage;
    private final View bookmarkMark;
    private final PageLinks links;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TurningPageHolder(View itemView, BookActivity activity, ViewerState state) {
        super(itemView);
        this.state = state;
        pageImage = itemView.findViewById(R.id.iv_turning_page);
        bookmarkMark = itemView.findViewById(R.id.iv_turning_page_bookmark);
        links = new PageLinks(activity, (RelativeLayout) itemView);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) state.pageHeight));
    }

    public void bind(int page, LinkPageData linkPage) {
        pageNum = page;
        pageImage.setImageDrawable(null);
        setMarked(state.bookmarkPages.contains(page));
        bindLinks(linkPage, null);
        refresh();
    }

    // 后台渲染整页，仍是这一页时显示；试读结束页不显示
    public void refresh() {
        final int page = pageNum;
        if (state.lastPageHidden && page == state.pageCount) return;
        final int w = (int) state.pageWidth;
        final int h = (int) state.pageHeight;
        BaseApplication.instance.executor.execute(() -> {
            String path = BookFileHelper.getPageFile(state.bookId, page, state.password).getAbsolutePath();
            Bitmap bitmap = new PageRenderer().render(null, null, state.bookId, page, path, false, w, h, 0, 0, w, h, state.md5);
            handler.post(() -> {
                if (page == pageNum && bitmap != null) pageImage.setImageBitmap(bitmap);
            });
        });
    }

    public void bindLinks(LinkPageData linkPage, BaseLinkView current) {
        links.bind(linkPage, null, 0, current);
    }

    public void setMarked(boolean marked) {
        bookmarkMark.setVisibility(marked ? View.VISIBLE : View.INVISIBLE);
    }

    // targetVisible 为 false 时去掉链接，否则按新样式重建
    public void updateLink(LinkItem link, boolean targetVisible, LinkStyle style) {
        BaseLinkView view = links.find(link);
        if (view != null) links.remove(view);
        if (targetVisible) {
            link.style = style;
            links.add(link, false);
        }
    }

    public void refreshLink(LinkItem link) {
        BaseLinkView view = links.find(link);
        if (view != null) view.refreshQuestionState();
    }

    public BaseLinkView findLinkView(LinkItem link) {
        return links.find(link);
    }

    public boolean handleLinkTap(float x, float y) {
        return links.tap(x, y);
    }

    // 点选填空题
    public boolean handleTap(float x, float y) {
        boolean hit = false;
        for (BaseLinkView view : links.views) {
            boolean inside = view.isTouchInside(x, y);
            view.updateSelectStatus(inside);
            hit |= inside;
        }
        return hit;
    }

    public void onSlide(int scrollOffset, int page) {
        for (BaseLinkView view : links.views) view.setDraggingStatus(scrollOffset != 0);
    }

    public void onInteractionEnd() {
        for (BaseLinkView view : links.views) view.setDraggingStatus(false);
    }

    public void onSelected() {
        highlight();
    }

    public void highlight() {
        for (BaseLinkView view : links.views) view.onPageShown();
    }

    public void onDeselected() {
        for (BaseLinkView view : links.views) view.resetState();
    }

    public void onEnd() {
        for (BaseLinkView view : links.views) view.resetState();
    }

    public void pause() {
        for (BaseLinkView view : links.views) view.pauseVideo();
    }

    public void resume() {
        for (BaseLinkView view : links.views) view.resumeEmbedVideo();
    }

    public void stop() {
        for (BaseLinkView view : links.views) view.stopVideo();
    }

    public void release() {
        for (BaseLinkView view : links.views) view.releaseVideo();
        links.clear();
    }
}
