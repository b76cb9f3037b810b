package com.bravano.vvportal.model;

/**
 * 二级分类
 */
public class GradeBook {
    public int id;
    public int appId;
    public String appIdentifier;
    public int companyId;
    public String companyIdentifier;
    public int parentId;
    public String name;
    public int bookCount;
    public int order;
    public int openBookCount;
    public int channelId;

    public GradeBook(int id, int appId, String appIdentifier, int companyId, String companyIdentifier, int parentId, String name,
                     int bookCount, int order, int openBookCount, int channelId) {
        this.id = id;
        this.appId = appId;
        this.appIdentifier = appIdentifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.parentId = parentId;
        this.name = name;
        this.bookCount = bookCount;
        this.order = order;
        this.openBookCount = openBookCount;
        this.channelId = channelId;
    }
}
