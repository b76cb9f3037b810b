package com.bravano.vvportal.coursecard.bean;

import java.io.Serializable;

/**
 * 选课卡片：课程封面、相关课程与章节
 */
public class CourseCardBean implements Serializable {
    public String bookCover;
    public String bookRelate;
    public String bookChapter;
}
