package com.bravano.vvportal.model;

/**
 * 班级与书的关联
 */
public class GroupBookLink {
    public int groupId;
    public int bookId;
    public int companyId;

    public GroupBookLink(int groupId, int bookId, int companyId) {
        this.groupId = groupId;
        this.bookId = bookId;
        this.companyId = companyId;
    }
}
