package com.bravano.vvportal.microlib.event;

/**
 * 微书库频道数据的同步结果
 */
public class MicroSyncEvent {
    public boolean success;
    public int status;

    public MicroSyncEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
