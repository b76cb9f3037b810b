package com.bravano.vvportal.event;

import com.bravano.vvportal.model.GradeBookItem;
import com.bravano.vvportal.model.GradeInfo;

/**
 * 我的班级里点了一门课程
 */
public class ClassroomCourseClickEvent {
    public final GradeBookItem course;
    public final GradeInfo gradeInfo;

    public ClassroomCourseClickEvent(GradeBookItem course, GradeInfo gradeInfo) {
        this.course = course;
        this.gradeInfo = gradeInfo;
    }
}
