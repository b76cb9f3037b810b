package com.bravano.vvportal.reader.event;

/**
 * 阅读器菜单关闭时发出的事件
 */
public class MenuCloseEvent {
    public final boolean closed;

    public MenuCloseEvent(boolean closed) {
        this.closed = closed;
    }
}
