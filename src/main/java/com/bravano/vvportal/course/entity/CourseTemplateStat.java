package com.bravano.vvportal.course.entity;

/**
 * 一个范围的课程模板上次同步的时间
 */
public class CourseTemplateStat {
    public int scopeId;
    public int targetId;
    public long time;

    public CourseTemplateStat(int scopeId, int targetId, long time) {
        this.scopeId = scopeId;
        this.targetId = targetId;
        this.time = time;
    }
}
