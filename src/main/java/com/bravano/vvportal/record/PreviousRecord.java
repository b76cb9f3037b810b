package com.bravano.vvportal.record;

/**
 * 用户在一本书里上次看到的位置
 */
public class PreviousRecord {
    public int userId;
    public int bookId;
    public int bookCompanyId;
    public int bookType;
    public int bookSubType;
    public int chapterUserId;
    public int chapterPageId;
    public int materialId;
    public int materialIndex;
    public int time;
    public int uploaded;
    public long updateTime;

    public PreviousRecord(int userId, int bookId, int bookCompanyId, int bookType, int bookSubType, int chapterUserId, int chapterPageId, int materialId, int materialIndex, int time, int uploaded, long updateTime) {
        this.userId = userId;
        this.bookId = bookId;
        this.bookCompanyId = bookCompanyId;
        this.bookType = bookType;
        this.bookSubType = bookSubType;
        this.chapterUserId = chapterUserId;
        this.chapterPageId = chapterPageId;
        this.materialId = materialId;
        this.materialIndex = materialIndex;
        this.time = time;
        this.uploaded = uploaded;
        this.updateTime = updateTime;
    }

    public boolean isUploaded() {
        return uploaded == 1;
    }
}
