package com.bravano.vvportal.model;

import com.bravano.vvportal.bookset.BookSetUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 已购商品（图书 type 1、系列 type 2）的信息与购买期限，也用于更新本地图书、系列
 */
public class ProductInfo implements Serializable, MultiItemEntity {
    public int id;
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public int buyCompanyId;
    public int type;
    public int shelfId;
    public int bookType;
    public String name;
    public double price;
    public String cover;
    public String author;
    public String category;
    public int readCount;
    public String readTime;
    public long buyTime;
    public long buyPeriodStart;
    public long buyPeriod;
    public BookStateListener stateListener;
    public boolean valid;
    public int buyAppId;
    public String lessonId;
    public int partWholeStatus;
    public double buyPrice;
    public int teamBuyingStatus;
    public int teamStatus;
    public double teamPrice;
    public int teamTimes;
    public int teamTotal;
    public long teamEnd;
    public int teamId;
    public int teamCount;
    public int active;
    // 1 已下架
    public int removed;
    // 购买记录：部分购买的课时、有效期截止（秒，9999999999 为永久）
    public List<String> partList;
    public long periodEnd;

    public ProductInfo(int id, String identifier, int companyId, String companyIdentifier, int buyCompanyId, int type, int shelfId, int bookType, String name, double price, String cover, String author, String category, int readCount, String readTime, long buyTime, long buyPeriodStart, long buyPeriod, BookStateListener stateListener, boolean valid, int buyAppId, String lessonId, int partWholeStatus, double buyPrice, int teamBuyingStatus, int teamStatus, double teamPrice, int teamTimes, int teamTotal, long teamEnd, int teamId, int teamCount, int active) {
        this.id = id;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.buyCompanyId = buyCompanyId;
        this.type = type;
        this.shelfId = shelfId;
        this.bookType = bookType;
        this.name = name;
        this.price = price;
        this.cover = cover;
        this.author = author;
        this.category = category;
        this.readCount = readCount;
        this.readTime = readTime;
        this.buyTime = buyTime;
        this.buyPeriodStart = buyPeriodStart;
        this.buyPeriod = buyPeriod;
        this.stateListener = stateListener;
        this.valid = valid;
        this.buyAppId = buyAppId;
        this.lessonId = lessonId;
        this.partWholeStatus = partWholeStatus;
        this.buyPrice = buyPrice;
        this.teamBuyingStatus = teamBuyingStatus;
        this.teamStatus = teamStatus;
        this.teamPrice = teamPrice;
        this.teamTimes = teamTimes;
        this.teamTotal = teamTotal;
        this.teamEnd = teamEnd;
        this.teamId = teamId;
        this.teamCount = teamCount;
        this.active = active;
    }

    public boolean isRemoved() {
        return removed == 1;
    }

    public boolean isTeamBuy() {
        return teamBuyingStatus == 1;
    }

    // 拼团状态 2：已成团
    public boolean isTeamBuySuccess() {
        return teamStatus == 2;
    }

    public boolean isActivated() {
        return active == 1;
    }

    public boolean isVip() {
        return BookSetUtils.isVip(type);
    }

    // 购买记录列表：0 图书、系列，1 会员
    @Override
    public int getItemType() {
        return isVip() ? 1 : 0;
    }
}
