package com.bravano.vvportal.epubx.activity.entity;

import java.io.Serializable;

/**
 * 目录中的一章：层级、标题、所在页
 */
public class ChapterData implements Serializable {
    public int level;
    public String title;
    public int pageIndex;

    public ChapterData(int level, String title, int pageIndex) {
        this.level = level;
        this.title = title;
        this.pageIndex = pageIndex;
    }
}
