package com.bravano.vvportal.microlib.bean;

import java.util.List;

/**
 * 微书库分类的一级（可有下级）
 */
public class MicroLibKindChild {
    public int id;
    public int parentId;
    public int grade;
    public String code;
    public String name;
    public long updateTime;
    public List<MicroLibKindChild> children;
    public int order;
    public int type;
    public static final int TYPE_WITH_CHILDREN = 1;
    public static final int TYPE_LEAF = 2;

    public MicroLibKindChild(int id, int parentId, int grade, String code, String name, long updateTime, List<MicroLibKindChild> children, int order, int type) {
        this.id = id;
        this.parentId = parentId;
        this.grade = grade;
        this.code = code;
        this.name = name;
        this.updateTime = updateTime;
        this.children = children;
        this.order = order;
        this.type = type;
    }
}
