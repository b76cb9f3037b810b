package com.bravano.vvportal.database.entity;

/**
 * 某位置的广告策略（可否跳过）
 */
public class AdTactics {
    public int skipStatus;
    public int infoType;
    public int infoItemId;

    public AdTactics(int skipStatus, int infoType, int infoItemId) {
        this.skipStatus = skipStatus;
        this.infoType = infoType;
        this.infoItemId = infoItemId;
    }
}
