package com.bravano.vvportal.course.entity;

/**
 * 课程模板属于哪个范围（scopeId/targetId）
 */
public class CourseTemplateRef {
    public int scopeId;
    public int targetId;
    public int templateId;

    public CourseTemplateRef(int scopeId, int targetId, int templateId) {
        this.scopeId = scopeId;
        this.targetId = targetId;
        this.templateId = templateId;
    }
}
