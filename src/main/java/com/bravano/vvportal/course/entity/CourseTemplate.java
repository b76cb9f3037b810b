package com.bravano.vvportal.course.entity;

// SKELETON
public class CourseTemplate {
}
