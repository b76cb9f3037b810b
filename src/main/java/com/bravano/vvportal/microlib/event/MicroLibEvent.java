package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.SearchResultItem;

/**
 * 微书库条目详情的加载结果
 */
public class MicroLibEvent {
    public boolean success;
    public int status;
    public SearchResultItem item;

    public MicroLibEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
