package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.MicroPage;
import java.util.List;

/**
 * 微书库页面列表的加载结果
 */
public class MicroPageListEvent {
    public boolean success;
    public List<MicroPage> pages;

    public MicroPageListEvent(boolean success) {
        this.success = success;
    }

    public MicroPageListEvent(boolean success, List<MicroPage> pages) {
        this.success = success;
        this.pages = pages;
    }
}
