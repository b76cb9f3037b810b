package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.MicroLibKindGroup;
import java.util.List;

/**
 * 微书库分类的加载结果（失败时为 null）
 */
public class MicroLibKindEvent {
    public List<MicroLibKindGroup> groups;

    public MicroLibKindEvent(List<MicroLibKindGroup> groups) {
        this.groups = groups;
    }
}
