package com.bravano.vvportal.reader.callback;

import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.viewer.fullscreen.BaseLinkView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 上下翻页界面通知宿主（阅读页）的事件
 */
public interface ViewerPageListener {
    void onPageUpdated();

    void onPageChanged();

    void onMarkedPagesChanged(HashSet<Integer> markedPages);

    void onBookmarkStateChanged(boolean marked);

    LinkItem getCurrentLink();

    void showLinkView(BaseLinkView linkView);

    void onVisiblePagesChanged(HashSet<Integer> markedPages, ArrayList<Integer> currentPages);

    void onGestureEnd();

    void onSingleTap();

    void onLongPress();
}
