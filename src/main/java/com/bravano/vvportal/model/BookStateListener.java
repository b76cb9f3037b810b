package com.bravano.vvportal.model;

import com.bravano.vvportal.goods.model.GoodsBuyItem;
import java.io.Serializable;
import java.util.List;

/**
 * 商品的售卖项（期限、价格、拼团）及当前用户是否已购（isBought 1）；也是一条购买记录的期限
 */
public class BookStateListener implements Serializable {
    public int id;
    public int resId;
    public int resType;
    public int usePeriodStatus;
    public int usePeriod;
    public long preSaleStart;
    public long preSaleEnd;
    public int isResActive;
    public long discountStart;
    public long discountEnd;
    public double discountPrice;
    public double realPrice;
    public double basePrice;
    public int isBought;
    public boolean isBn;
    public int charge;
    public int discountStatus;
    public String itemMemo;
    public int bookSource;
    public int trial;
    public int saleChannel;
    public int salePartStatus;
    public int saleStatus;
    public long saleParamUpdate;
    public int salePartPeriodStatus;
    public int salePartPeriodDays;
    public long salePartPeriodStart;
    public long salePartPeriodEnd;
    public double secondaryPrice;
    public double secondaryDiscountPrice;
    public int salePartDiscountStatus;
    public long secondaryDiscountStartTime;
    public long secondaryDiscountEndTime;
    public List<GoodsBuyItem> buyList;
    public long buyTime;
    public long buyPeriodStart;
    public long buyPeriod;
    public int teamStatus;
    public double fixedPrice;
    public int teamTimes;
    public int teamTotal;
    public long validStart;
    public long validEnd;

    public BookStateListener(int id, int resId, int resType, int usePeriodStatus, int usePeriod, long preSaleStart, long preSaleEnd, int isResActive, long discountStart, long discountEnd, double discountPrice, double realPrice, double basePrice, int isBought, boolean isBn, int charge, int discountStatus, String itemMemo, int bookSource, int trial, int saleChannel, int salePartStatus, int saleStatus, long saleParamUpdate, int salePartPeriodStatus, int salePartPeriodDays, long salePartPeriodStart, long salePartPeriodEnd, double secondaryPrice, double secondaryDiscountPrice, int salePartDiscountStatus, long secondaryDiscountStartTime, long secondaryDiscountEndTime, List<GoodsBuyItem> buyList, long buyTime, long buyPeriodStart, long buyPeriod, int teamStatus, double fixedPrice, int teamTimes, int teamTotal) {
        this.id = id;
        this.resId = resId;
        this.resType = resType;
        this.usePeriodStatus = usePeriodStatus;
        this.usePeriod = usePeriod;
        this.preSaleStart = preSaleStart;
        this.preSaleEnd = preSaleEnd;
        this.isResActive = isResActive;
        this.discountStart = discountStart;
        this.discountEnd = discountEnd;
        this.discountPrice = discountPrice;
        this.realPrice = realPrice;
        this.basePrice = basePrice;
        this.isBought = isBought;
        this.isBn = isBn;
        this.charge = charge;
        this.discountStatus = discountStatus;
        this.itemMemo = itemMemo;
        this.bookSource = bookSource;
        this.trial = trial;
        this.saleChannel = saleChannel;
        this.salePartStatus = salePartStatus;
        this.saleStatus = saleStatus;
        this.saleParamUpdate = saleParamUpdate;
        this.salePartPeriodStatus = salePartPeriodStatus;
        this.salePartPeriodDays = salePartPeriodDays;
        this.salePartPeriodStart = salePartPeriodStart;
        this.salePartPeriodEnd = salePartPeriodEnd;
        this.secondaryPrice = secondaryPrice;
        this.secondaryDiscountPrice = secondaryDiscountPrice;
        this.salePartDiscountStatus = salePartDiscountStatus;
        this.secondaryDiscountStartTime = secondaryDiscountStartTime;
        this.secondaryDiscountEndTime = secondaryDiscountEndTime;
        this.buyList = buyList;
        this.buyTime = buyTime;
        this.buyPeriodStart = buyPeriodStart;
        this.buyPeriod = buyPeriod;
        this.teamStatus = teamStatus;
        this.fixedPrice = fixedPrice;
        this.teamTimes = teamTimes;
        this.teamTotal = teamTotal;
    }

    public BookStateListener(int id, int resId, int resType, int usePeriodStatus, int usePeriod, long validStart, long validEnd, int isResActive, long buyTime, long buyPeriodStart, long buyPeriod) {
        this.id = id;
        this.resId = resId;
        this.resType = resType;
        this.usePeriodStatus = usePeriodStatus;
        this.usePeriod = usePeriod;
        this.validStart = validStart;
        this.validEnd = validEnd;
        this.isResActive = isResActive;
        this.buyTime = buyTime;
        this.buyPeriodStart = buyPeriodStart;
        this.buyPeriod = buyPeriod;
    }

    // 整体售卖
    public boolean hasPrimaryPrice() {
        return saleStatus == 1;
    }

    public boolean hasPrimaryDiscount() {
        return discountStatus == 1;
    }

    // 按课时售卖
    public boolean hasSecondaryPrice() {
        return salePartStatus == 1;
    }

    public boolean hasSecondaryDiscount() {
        return salePartDiscountStatus == 1;
    }

    // 拼团价
    public boolean hasFixedPrice() {
        return teamStatus == 1;
    }
}
