package com.bravano.vvportal.database.course;

// SKELETON
public class CourseConfig {
}
