package com.bravano.vvportal.course.bean.entity;

// SKELETON
public class LessonStar {
}
