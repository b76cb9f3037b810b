package com.bravano.vvportal.course.event;

// SKELETON
public class CourseDetailLoadedEvent {
}
