package com.bravano.vvportal.model;

/**
 * 书架上的一项：商品类型（1 图书、2 系列）与商品，pending 为待处理标记
 */
public class DownloadRequest {
    public int type;
    public BookDetail book;
    public boolean pending;

    public DownloadRequest(int type, long time, int position, BookDetail book, boolean pending) {
        this.type = type;
        this.book = book;
        this.pending = pending;
    }
}
