package com.bravano.vvportal.favorite.data.bean;

/**
 * 收藏的一项
 */
public class FavBookIds {
    public int type;
    public int libId;
    public int groupId;
    public int itemId;
    public int collectId;
    public int userId;
    public long time;

    public FavBookIds(int type, int libId, int groupId, int itemId, int collectId, int userId, long time) {
        this.type = type;
        this.libId = libId;
        this.groupId = groupId;
        this.itemId = itemId;
        this.collectId = collectId;
        this.userId = userId;
        this.time = time;
    }
}
