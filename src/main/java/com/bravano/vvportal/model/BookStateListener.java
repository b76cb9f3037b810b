package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * 商品的售卖项（期限、价格）及当前用户是否已购
 */
public class BookStateListener implements Serializable {
    public int id;
    // 1 已购
    public int isBought;

    // 1 上架，0 已下架（售罄）
    public int isActive = 1;

    // 整体购买（primary）与部分购买（secondary）：售卖开关 1 开，价格；折扣开关 1 开，折扣价与起止时间（秒）
    public int primaryStatus;
    public double primaryPrice;
    public int primaryDiscountStatus;
    public double primaryDiscountPrice;
    public long primaryDiscountStartTime;
    public long primaryDiscountEndTime;
    public int secondaryStatus;
    public double secondaryPrice;
    public int secondaryDiscountStatus;
    public double secondaryDiscountPrice;
    public long secondaryDiscountStartTime;
    public long secondaryDiscountEndTime;
    // 团购价，开关 1 开
    public int fixedPriceStatus;
    public double fixedPrice;

    // 使用期限，下标 1 整体购买、2 部分购买：状态 0 不限期、1 按天数、2 按起止时间（秒）
    public final int[] periodStatus = new int[3];
    public final int[] periodDays = new int[3];
    public final long[] periodStart = new long[3];
    public final long[] periodEnd = new long[3];

    public boolean isSoldOut() {
        return isActive == 0;
    }

    public boolean hasPrimaryPrice() {
        return primaryStatus == 1;
    }

    public boolean hasPrimaryDiscount() {
        return primaryDiscountStatus == 1;
    }

    public boolean hasSecondaryPrice() {
        return secondaryStatus == 1;
    }

    public boolean hasSecondaryDiscount() {
        return secondaryDiscountStatus == 1;
    }

    public boolean hasFixedPrice() {
        return fixedPriceStatus == 1;
    }

    public boolean isUnlimited(int dot) {
        return periodStatus[dot] == 0;
    }

    public boolean isDayLimited(int dot) {
        return periodStatus[dot] == 1;
    }

    public boolean isPeriodLimited(int dot) {
        return periodStatus[dot] == 2;
    }

    public int getDays(int dot) {
        return periodDays[dot];
    }

    public long getStartTime(int dot) {
        return periodStart[dot];
    }

    public long getEndTime(int dot) {
        return periodEnd[dot];
    }
}
