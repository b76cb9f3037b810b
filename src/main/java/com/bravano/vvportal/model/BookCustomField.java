package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * 图书的自定义字段，key 为取值用的属性名
 */
public class BookCustomField implements Serializable {
    public int companyId;
    public int type;
    public String name;
    public String key;
    public int order;
    public int isSystem;
    public String value;

    public BookCustomField(int companyId, int type, String name, String key, int order, int isSystem) {
        this.companyId = companyId;
        this.type = type;
        this.name = name;
        this.key = key;
        this.order = order;
        this.isSystem = isSystem;
    }
}
