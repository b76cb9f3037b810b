package com.bravano.vvportal.record;

import java.io.Serializable;

/**
 * 用户对一本书（或书里一课）的阅读记录
 */
public class ReadRecord implements Serializable {
    public int bookId;
    // -1：整本书
    public int lessonId;
    public int page;
    // 0..100
    public int progress;
    public long readTime;
    public int userId;
    public int bookCompanyId;
    public int bookType;
    public int bookSubType;
    public int lessonIndex;
    public int lessonType;
    public double mediaProgress;
    public double mediaSpeed;
    public double mediaDuration;
    public int finished;
    public int uploaded;
    public long updateTime;

    public ReadRecord(int bookId, int lessonId, int page, int progress, long readTime) {
        this.bookId = bookId;
        this.lessonId = lessonId;
        this.page = page;
        this.progress = progress;
        this.readTime = readTime;
    }

    /**
     * 与服务器同步的学习记录：用户、图书及其机构与类型、课时（序号、类型）、媒体进度/速度/时长、是否学完、是否已上传
     */
    public ReadRecord(int userId, int bookId, int bookCompanyId, int bookType, int bookSubType, int lessonId, int lessonIndex, int lessonType,
                      double mediaProgress, double mediaSpeed, double mediaDuration, int finished, int uploaded, long updateTime) {
        this(bookId, lessonId, 0, 0, updateTime);
        this.userId = userId;
        this.bookCompanyId = bookCompanyId;
        this.bookType = bookType;
        this.bookSubType = bookSubType;
        this.lessonIndex = lessonIndex;
        this.lessonType = lessonType;
        this.mediaProgress = mediaProgress;
        this.mediaSpeed = mediaSpeed;
        this.mediaDuration = mediaDuration;
        this.finished = finished;
        this.uploaded = uploaded;
        this.updateTime = updateTime;
    }

    public boolean isUploaded() {
        return uploaded == 1;
    }
}
