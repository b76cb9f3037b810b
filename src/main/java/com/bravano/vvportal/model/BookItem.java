package com.bravano.vvportal.model;

/**
 * 一本书或一门课程
 */
public class BookItem extends BookDetail {
    public String identifier;
    public int companyId;
    public String name;
    // 封面地址
    public String cover;
    // 网页歌词：{"value": 地址}
    public String lrcWebData;
    // 纯文本歌词
    public String lrcText;
}
