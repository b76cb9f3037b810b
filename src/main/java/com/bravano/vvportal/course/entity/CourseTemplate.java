package com.bravano.vvportal.course.entity;

/**
 * 课程的模板（侧栏功能项）
 */
public class CourseTemplate {
    public int courseId;
    public int templateId;
    public String name;
    public int order;
    public int display;
    public int type;
    public String content;
    public String url;

    public CourseTemplate(int courseId, int templateId, String name, int order, int display, int type, String content) {
        this.courseId = courseId;
        this.templateId = templateId;
        this.name = name;
        this.order = order;
        this.display = display;
        this.type = type;
        this.content = content;
    }

    public CourseTemplate(int courseId, int templateId, String name, int order, int display, int type, String content, String url) {
        this.courseId = courseId;
        this.templateId = templateId;
        this.name = name;
        this.order = order;
        this.display = display;
        this.type = type;
        this.content = content;
        this.url = url;
    }
}
