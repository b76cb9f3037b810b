package com.bravano.vvportal.course.bean.entity;

/**
 * 课时练习得到的星数
 */
public class LessonStar {
    public int courseId;
    public int targetId;
    public int groupId;
    public int questionBankId;
    public int lessonId;
    public int correctStar;

    public LessonStar(int courseId, int targetId, int groupId, int questionBankId, int lessonId, int correctStar) {
        this.courseId = courseId;
        this.targetId = targetId;
        this.groupId = groupId;
        this.questionBankId = questionBankId;
        this.lessonId = lessonId;
        this.correctStar = correctStar;
    }
}
