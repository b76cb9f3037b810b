package com.bravano.vvportal.model;

/**
 * 图书的下载统计：已下载/全部媒体数
 */
public class BookStat {
    public final int downloaded;
    public final int total;

    public BookStat(int downloaded, int total) {
        this.downloaded = downloaded;
        this.total = total;
    }
}
