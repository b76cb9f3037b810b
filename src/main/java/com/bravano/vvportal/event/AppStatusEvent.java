package com.bravano.vvportal.event;

/**
 * 应用状态（-1：分享页地址取不到）
 */
public class AppStatusEvent {
    public int status;

    public AppStatusEvent(int status) {
        this.status = status;
    }
}
