package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.MicroBookItem;

/**
 * 微书库分组数据的加载结果
 */
public class MicroGroupEvent {
    public boolean success;
    public int status;
    public MicroBookItem group;
    public int pageTotal;

    public MicroGroupEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
