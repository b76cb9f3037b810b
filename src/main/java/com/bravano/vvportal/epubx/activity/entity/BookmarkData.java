package com.bravano.vvportal.epubx.activity.entity;

import java.io.Serializable;

/**
 * 书签：所在页、页内位置、章节序号、创建时间（秒）、摘录文字
 */
public class BookmarkData implements Serializable {
    public int pageIndex;
    public float offset;
    public int chapterIndex;
    public int createTime;
    public String text;

    public BookmarkData(int pageIndex, float offset, int chapterIndex, int createTime, String text) {
        this.pageIndex = pageIndex;
        this.offset = offset;
        this.chapterIndex = chapterIndex;
        this.createTime = createTime;
        this.text = text;
    }
}
