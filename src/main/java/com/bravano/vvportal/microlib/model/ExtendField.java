package com.bravano.vvportal.microlib.model;

import java.io.Serializable;

/**
 * 微书库条目的扩展内容
 */
public class ExtendField implements Serializable {
    public int type;
    public int id;
    public int key;
    public int fieldType;
    public String content;
    public String keyContent;

    public ExtendField(int type, int id, int key, int fieldType, String content, String keyContent) {
        this.type = type;
        this.id = id;
        this.key = key;
        this.fieldType = fieldType;
        this.content = content;
        this.keyContent = keyContent;
    }
}
