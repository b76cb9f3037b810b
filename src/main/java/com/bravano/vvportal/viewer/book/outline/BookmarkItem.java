package com.bravano.vvportal.viewer.book.outline;

import java.io.Serializable;

/**
 * 目录项：标题、层级（0 起）、页码
 */
public class BookmarkItem implements Serializable {
    public String title;
    public int level;
    public int page;

    public BookmarkItem(String title, int level, int page) {
        this.title = title;
        this.level = level;
        this.page = page;
    }
}
