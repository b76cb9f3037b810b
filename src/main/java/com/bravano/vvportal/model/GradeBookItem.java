package com.bravano.vvportal.model;

import com.bravano.vvportal.record.ReadRecord;

/**
 * 班级里的一本书
 */
public class GradeBookItem {
    public int bookId;
    public String bookIdentifier;
    public int companyId;
    public String companyIdentifier;
    public String bookName;
    public String bookAuthor;
    public String bookCover;
    public int bookType;
    public int bookKind;
    public ReadRecord readRecord;
    // 学习进度，0 至 1（只用于显示，不存库）
    public transient double progress;

    public GradeBookItem(int bookId, String bookIdentifier, int companyId, String companyIdentifier, String bookName, String bookAuthor, String bookCover, int bookType, int bookKind) {
        this.bookId = bookId;
        this.bookIdentifier = bookIdentifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.bookName = bookName;
        this.bookAuthor = bookAuthor;
        this.bookCover = bookCover;
        this.bookType = bookType;
        this.bookKind = bookKind;
    }
}
