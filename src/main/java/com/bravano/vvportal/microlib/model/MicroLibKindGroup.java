package com.bravano.vvportal.microlib.model;

import com.bravano.vvportal.microlib.bean.MicroLibKindChild;
import java.util.List;

/**
 * 微书库的一个分类体系
 */
public class MicroLibKindGroup {
    public int id;
    public String code;
    public String name;
    public long updateTime;
    public List<MicroLibKindChild> children;
    public int order;

    public MicroLibKindGroup(int id, String code, String name, long updateTime, List<MicroLibKindChild> children, int order) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.updateTime = updateTime;
        this.children = children;
        this.order = order;
    }
}
