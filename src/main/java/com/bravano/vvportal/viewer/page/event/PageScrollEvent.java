package com.bravano.vvportal.viewer.page.event;

/**
 * 翻页拖动开始（true）或停止（false）
 */
public class PageScrollEvent {
    public final boolean scrolling;

    public PageScrollEvent(boolean scrolling) {
        this.scrolling = scrolling;
    }
}
