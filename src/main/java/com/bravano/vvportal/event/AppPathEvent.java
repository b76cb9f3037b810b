package com.bravano.vvportal.event;

/**
 * 应用分享页地址已取得
 */
public class AppPathEvent {
    public String url;

    public AppPathEvent(String url) {
        this.url = url;
    }
}
