package com.bravano.vvportal.model;

import java.util.List;

/**
 * 用户加入的班级
 */
public class GradeInfo {
    public int id;
    public String name;
    public String comment;
    public int periodStatus;
    public int periodDays;
    public long periodStart;
    public long periodEnd;
    public int memberCount;
    public String teacherName;
    public long joinTime;
    public List<GradeBookItem> books;

    public GradeInfo(int id, String name, String comment, int periodStatus, int periodDays, long periodStart, long periodEnd, int memberCount, String teacherName, long joinTime) {
        this.id = id;
        this.name = name;
        this.comment = comment;
        this.periodStatus = periodStatus;
        this.periodDays = periodDays;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
        this.memberCount = memberCount;
        this.teacherName = teacherName;
        this.joinTime = joinTime;
    }

    public void setBooks(List<GradeBookItem> books) {
        this.books = books;
    }
}
