package com.bravano.vvportal.event;

/**
 * 课程内容需刷新
 */
public class CourseRefreshEvent {
}
