package com.bravano.vvportal.goods.model;

import java.io.Serializable;

/**
 * 售卖项的一条购买记录
 */
public class GoodsBuyItem implements Serializable {
    public long buyTime;
    public long buyPeriodStart;
    public long buyPeriod;
    public int partWholeStatus;
    public String lessonId;
    public boolean active;
    public int teamBuyingStatus;
    public int teamStatus;
    public double teamPrice;
    public int teamTimes;
    public int teamTotal;
    public long teamEnd;
    public int teamId;
    public int teamCount;
    public double buyPrice;
    public int buyAppId;
    public int targetId;
    public int targetType;

    public GoodsBuyItem(long buyTime, long buyPeriodStart, long buyPeriod, int partWholeStatus, String lessonId, boolean active, int teamBuyingStatus, int teamStatus, double teamPrice, int teamTimes, int teamTotal, long teamEnd, int teamId, int teamCount, double buyPrice, int buyAppId, int targetId, int targetType) {
        this.buyTime = buyTime;
        this.buyPeriodStart = buyPeriodStart;
        this.buyPeriod = buyPeriod;
        this.partWholeStatus = partWholeStatus;
        this.lessonId = lessonId;
        this.active = active;
        this.teamBuyingStatus = teamBuyingStatus;
        this.teamStatus = teamStatus;
        this.teamPrice = teamPrice;
        this.teamTimes = teamTimes;
        this.teamTotal = teamTotal;
        this.teamEnd = teamEnd;
        this.teamId = teamId;
        this.teamCount = teamCount;
        this.buyPrice = buyPrice;
        this.buyAppId = buyAppId;
        this.targetId = targetId;
        this.targetType = targetType;
    }
}
