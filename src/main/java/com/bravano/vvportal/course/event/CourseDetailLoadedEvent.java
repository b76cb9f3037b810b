package com.bravano.vvportal.course.event;

/**
 * 课程详情已加载
 */
public class CourseDetailLoadedEvent {
}
