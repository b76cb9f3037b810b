package com.bravano.vvportal.viewer.controller;

import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.viewer.fullscreen.BaseLinkView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 左右翻页界面通知宿主（阅读页）的事件
 */
public interface ViewerPageController {
    void onPagerRebuilt();

    void setBookmarkChecked(boolean checked);

    void updatePageMarks(HashSet<Integer> visiblePages, ArrayList<Integer> mainPages);

    LinkItem getSelectedLinkItem();

    void onLinkViewReleased(BaseLinkView linkView);

    void onPageChangeStart();

    void resetPageState();

    void updateVisiblePages(HashSet<Integer> pages);

    void onPanGesture();

    void onTouchGesture();

    void onGestureFinished();
}
