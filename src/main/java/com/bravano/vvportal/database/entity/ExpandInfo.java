package com.bravano.vvportal.database.entity;

/**
 * 课程的扩展信息（接口里的 expand，JSON 原文）
 */
public class ExpandInfo {
    public String content;

    public ExpandInfo(String content) {
        this.content = content;
    }
}
