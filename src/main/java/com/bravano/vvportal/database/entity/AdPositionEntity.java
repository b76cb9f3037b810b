package com.bravano.vvportal.database.entity;

/**
 * 广告出现的位置
 */
public class AdPositionEntity {
    public int id;
    public int infoType;
    public int infoItemId;

    public AdPositionEntity(int id, int infoType, int infoItemId) {
        this.id = id;
        this.infoType = infoType;
        this.infoItemId = infoItemId;
    }
}
