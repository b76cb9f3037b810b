package com.bravano.vvportal.viewer.pdf.turning;

import android.widget.RelativeLayout;

import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.reader.page.link.model.LinkPageData;
import com.bravano.vvportal.viewer.fullscreen.BaseLinkView;
import com.bravano.vvportal.viewer.fullscreen.LinkItemView;

import java.util.ArrayList;

/**
 * 一屏页面上的链接视图：按页面数据建立、查找、点击、移除
 */
public class PageLinks {
    private final BookActivity activity;
    private final RelativeLayout container;
    public final ArrayList<BaseLinkView> views = new ArrayList<>();

    public PageLinks(BookActivity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
    }

    // 换成左右两页的链接；keep 是要保留的视图（如正在播放的视频），不为它的链接另建视图
    public void bind(LinkPageData left, LinkPageData right, int rightPage, BaseLinkView keep) {
        for (BaseLinkView view : new ArrayList<>(views)) {
            if (view != keep) remove(view);
        }
        for (LinkPageData data : new LinkPageData[]{left, right}) {
            if (data == null) continue;
            for (LinkItem item : data.links) {
                if (keep == null || keep.linkItem != item) add(item, data.page == rightPage);
            }
        }
    }

    public void add(LinkItem item, boolean rightPage) {
        LinkItemView view = new LinkItemView(activity);
        container.addView(view, new RelativeLayout.LayoutParams(0, 0));
        view.bindAndLayout(item, activity, activity.readerPage, rightPage, container);
        views.add(view);
    }

    public void remove(BaseLinkView view) {
        view.detach();
        container.removeView(view);
        views.remove(view);
    }

    public void clear() {
        for (BaseLinkView view : new ArrayList<>(views)) remove(view);
    }

    public BaseLinkView find(LinkItem item) {
        for (BaseLinkView view : views) {
            if (view.linkItem == item) return view;
        }
        return null;
    }

    // 点在某个链接上时算作已处理：触摸已经传给链接视图，由它自己响应点击（这里再点一次会打开两次）
    public boolean tap(float x, float y) {
        for (BaseLinkView view : views) {
            if (view.isTouchInside(x, y)) return true;
        }
        return false;
    }
}
