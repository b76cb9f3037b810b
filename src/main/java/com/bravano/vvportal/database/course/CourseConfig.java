package com.bravano.vvportal.database.course;

/**
 * 课程的卡片显示与收藏功能设置
 */
public class CourseConfig {
    public int courseId;
    public int cardDisplay;
    public String cardBackgroundColor;
    public int collectCardStatus;
    public int collectItemStatus;
    public int errorItemStatus;

    public CourseConfig(int courseId, int cardDisplay, String cardBackgroundColor, int collectCardStatus, int collectItemStatus, int errorItemStatus) {
        this.courseId = courseId;
        this.cardDisplay = cardDisplay;
        this.cardBackgroundColor = cardBackgroundColor;
        this.collectCardStatus = collectCardStatus;
        this.collectItemStatus = collectItemStatus;
        this.errorItemStatus = errorItemStatus;
    }
}
