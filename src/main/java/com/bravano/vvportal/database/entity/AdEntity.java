package com.bravano.vvportal.database.entity;

/**
 * 广告图
 */
public class AdEntity {
    public int id;
    public String filename;
    public long duration;

    public AdEntity(int id, String filename, long duration) {
        this.id = id;
        this.filename = filename;
        this.duration = duration;
    }
}
