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

    public ReadRecord(int bookId, int lessonId, int page, int progress, long readTime) {
        this.bookId = bookId;
        this.lessonId = lessonId;
        this.page = page;
        this.progress = progress;
        this.readTime = readTime;
    }
}
