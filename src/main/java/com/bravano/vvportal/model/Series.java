package com.bravano.vvportal.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 系列（套书、课堂）
 */
public class Series extends BookDetail {
    public int appId;
    public String thumb;
    public int sellStatus;
    public String url;
    public String channelCover;
    // 逗号分隔的图书 id
    public String bookIdsText;
    public ArrayList<String> bookIds;
    public ArrayList<BookItem> books;
    public int pageId;
    public ArrayList<ClassroomInfo> services;
    public int secondaryStatus;
    // 已下载图书的总大小
    public long sizeInfo;
    public int totalCount;
    // 书架上系列新增的、还没看过的图书数
    public int unreadCount;
    // 图书角标：开关与样式，1 为开
    public int tagSwitch;
    public int tagStyle;
    // 列表位置 -> books 中的下标
    public HashMap<Integer, Integer> positionMap;

    public Series(int id, String identifier, int companyId, String companyIdentifier, String name, int type, String cover, String thumb,
                  int sellStatus, double currentPrice, double originalPrice, String url, String channelCover, String bookIdsText,
                  ArrayList<BookItem> books, int bookCount, String version, int finishedCount, int totalCount, long updateTime,
                  String intro, int pageId, ArrayList<ClassroomInfo> services, ArrayList<BookStateListener> states, boolean purchased,
                  String shortName, int appId, int secondaryStatus) {
        super(id, identifier, companyId, companyIdentifier, name, shortName, type, cover, currentPrice, originalPrice, updateTime, intro, states, purchased);
        this.thumb = thumb;
        this.sellStatus = sellStatus;
        this.url = url;
        this.channelCover = channelCover;
        this.bookIdsText = bookIdsText;
        this.books = books;
        this.pageId = pageId;
        this.services = services;
        this.appId = appId;
        this.secondaryStatus = secondaryStatus;
        this.totalCount = totalCount;
    }

    public boolean isBookEmpty() {
        return books == null || books.isEmpty();
    }

    public boolean hasMedia() {
        if (books != null) {
            for (BookItem book : books) {
                if (book.isMediaBook()) return true;
            }
        }
        return false;
    }
}
