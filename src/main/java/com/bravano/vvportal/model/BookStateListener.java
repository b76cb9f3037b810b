package com.bravano.vvportal.model;

import com.bravano.vvportal.goods.model.GoodsBuyItem;

import java.io.Serializable;
import java.util.List;

/**
 * 商品的售卖项（期限、价格、拼团）及当前用户是否已购；也是一条购买记录的期限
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

    // 所属商品（id、类型）、预售起止、原价、收费标记、试读、购买记录与拼团
    public int resId;
    public int resType;
    public long preSaleStart;
    public long preSaleEnd;
    public double basePrice;
    public boolean isBn;
    public int charge;
    public String itemMemo;
    public int bookSource;
    public int trial;
    public int saleChannel;
    public long saleParamUpdate;
    public List<GoodsBuyItem> buyList;
    public long buyTime;
    public long buyPeriodStart;
    public long buyPeriod;
    public int teamTimes;
    public int teamTotal;

    public BookStateListener(int id, int resId, int resType, int usePeriodStatus, int usePeriod, long preSaleStart, long preSaleEnd, int isActive,
                             long primaryDiscountStartTime, long primaryDiscountEndTime, double primaryDiscountPrice, double primaryPrice, double basePrice,
                             int isBought, boolean isBn, int charge, int primaryDiscountStatus, String itemMemo, int bookSource, int trial, int saleChannel,
                             int secondaryStatus, int primaryStatus, long saleParamUpdate, int salePartPeriodStatus, int salePartPeriodDays,
                             long salePartPeriodStart, long salePartPeriodEnd, double secondaryPrice, double secondaryDiscountPrice, int secondaryDiscountStatus,
                             long secondaryDiscountStartTime, long secondaryDiscountEndTime, List<GoodsBuyItem> buyList, long buyTime, long buyPeriodStart,
                             long buyPeriod, int fixedPriceStatus, double fixedPrice, int teamTimes, int teamTotal) {
        this(id, resId, resType, usePeriodStatus, usePeriod, 0, 0, isActive, buyTime, buyPeriodStart, buyPeriod);
        this.preSaleStart = preSaleStart;
        this.preSaleEnd = preSaleEnd;
        this.primaryDiscountStartTime = primaryDiscountStartTime;
        this.primaryDiscountEndTime = primaryDiscountEndTime;
        this.primaryDiscountPrice = primaryDiscountPrice;
        this.primaryPrice = primaryPrice;
        this.basePrice = basePrice;
        this.isBought = isBought;
        this.isBn = isBn;
        this.charge = charge;
        this.primaryDiscountStatus = primaryDiscountStatus;
        this.itemMemo = itemMemo;
        this.bookSource = bookSource;
        this.trial = trial;
        this.saleChannel = saleChannel;
        this.secondaryStatus = secondaryStatus;
        this.primaryStatus = primaryStatus;
        this.saleParamUpdate = saleParamUpdate;
        periodStatus[2] = salePartPeriodStatus;
        periodDays[2] = salePartPeriodDays;
        periodStart[2] = salePartPeriodStart;
        periodEnd[2] = salePartPeriodEnd;
        this.secondaryPrice = secondaryPrice;
        this.secondaryDiscountPrice = secondaryDiscountPrice;
        this.secondaryDiscountStatus = secondaryDiscountStatus;
        this.secondaryDiscountStartTime = secondaryDiscountStartTime;
        this.secondaryDiscountEndTime = secondaryDiscountEndTime;
        this.buyList = buyList;
        this.fixedPriceStatus = fixedPriceStatus;
        this.fixedPrice = fixedPrice;
        this.teamTimes = teamTimes;
        this.teamTotal = teamTotal;
    }

    /**
     * 购买记录的期限：整体购买的期限状态与天数、起止（秒），购买时间与购买期限
     */
    public BookStateListener(int id, int resId, int resType, int usePeriodStatus, int usePeriod, long validStart, long validEnd, int isActive,
                             long buyTime, long buyPeriodStart, long buyPeriod) {
        this.id = id;
        this.resId = resId;
        this.resType = resType;
        periodStatus[1] = usePeriodStatus;
        periodDays[1] = usePeriod;
        periodStart[1] = validStart;
        periodEnd[1] = validEnd;
        this.isActive = isActive;
        this.buyTime = buyTime;
        this.buyPeriodStart = buyPeriodStart;
        this.buyPeriod = buyPeriod;
    }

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
