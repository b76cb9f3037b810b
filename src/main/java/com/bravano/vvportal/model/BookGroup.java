package com.bravano.vvportal.model;

import java.util.ArrayList;

/**
 * 一级分类，children 为其二级分类
 */
public class BookGroup {
    public int id;
    public int appId;
    // 应用标识
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public String name;
    public int bookCount;
    public ArrayList<GradeBook> children;
    public int order;
    public int openBookCount;
    public String coverUrl;
    public int channelId;
    public String coverPad;
    public String coverPhone;

    public BookGroup(int id, int appId, String identifier, int companyId, String companyIdentifier, String name, int bookCount,
                     ArrayList<GradeBook> children, int order, int openBookCount, String coverUrl, int channelId, String coverPad,
                     String coverPhone) {
        this.id = id;
        this.appId = appId;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.bookCount = bookCount;
        this.children = children;
        this.order = order;
        this.openBookCount = openBookCount;
        this.coverUrl = coverUrl;
        this.channelId = channelId;
        this.coverPad = coverPad;
        this.coverPhone = coverPhone;
    }
}
