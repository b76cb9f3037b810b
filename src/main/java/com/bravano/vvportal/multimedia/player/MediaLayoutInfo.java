package com.bravano.vvportal.multimedia.player;

import java.io.Serializable;

/**
 * 课时表中的一行：分类（displayType 1）或课时（displayType 2），按 level 缩进
 */
public class MediaLayoutInfo implements Serializable {
    public int bookId;
    public int parentId;
    public int id;
    public String name;
    public int level;
    public int position;
    public int displayType;
    public int itemId;
    public int albumPosition;
    // 课时本身另存，不随行保存
    public transient MediaItem item;
    public boolean expanded;
    public int categoryType;
    public String cover;
    // 排列方式：1 横排，2 竖排，其他默认
    public int mode;

    public MediaLayoutInfo(int bookId, int parentId, int id, String name, int level, int position, int displayType,
                           int itemId, int albumPosition, MediaItem item, boolean expanded, int categoryType, String cover) {
        this.bookId = bookId;
        this.parentId = parentId;
        this.id = id;
        this.name = name;
        this.level = level;
        this.position = position;
        this.displayType = displayType;
        this.itemId = itemId;
        this.albumPosition = albumPosition;
        this.item = item;
        this.expanded = expanded;
        this.categoryType = categoryType;
        this.cover = cover;
    }

    public MediaLayoutInfo(int bookId, int parentId, int id, String name, int level, int position, int displayType,
                           int itemId, int albumPosition, MediaItem item, boolean expanded, String cover) {
        this(bookId, parentId, id, name, level, position, displayType, itemId, albumPosition, item, expanded, 0, cover);
    }

    public MediaLayoutInfo(int bookId, int parentId, int id, String name, int level, int position, int displayType,
                           int itemId, int albumPosition, MediaItem item, String cover) {
        this(bookId, parentId, id, name, level, position, displayType, itemId, albumPosition, item, false, 0, cover);
    }
}
