package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * 图书详情页的数据：图书及详情接口另带的信息
 */
public class BookDetailModel implements Serializable {
    public BookItem book;
    // 文件大小（字节）
    public String fileSize;
    public String tags;
    public String description;
    public int readCount;
    // 可读本数与总本数
    public int availableCount;
    public int totalCount;
}
