package com.bravano.vvportal.model;

import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.record.ReadRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 图书
 */
public class BookItem extends BookDetail {
    public String author;
    public String copyright;
    public int charge;
    public String extraIntro;
    public String simpleIntro;
    public int page;
    public int finishedTaskCount;
    public int totalTaskCount;
    public long discountStart;
    public long discountEnd;
    public double discountPrice;
    public int trialPage;
    public int viewType;
    public int showDetail;
    public int baseSaleNum;
    public int saleNum;
    public long listLastUpdateTime;
    public int ordinaryVip;
    public int isShared;
    public String coverPhone;
    public String coverPad;
    public ReadRecord record;
    public int progress;
    public long lastReadTime;
    public Set<String> tags;
    public MicroBookItem microItem;
    // 网页歌词：{"value": 地址}；纯文本歌词
    public String lrcWebData;
    public String lrcText;

    public BookItem(int id, String identifier, int companyId, String companyIdentifier, String name, String author, String copyright,
                    int charge, String cover, double currentPrice, double originalPrice, String intro, int page, int readProgress,
                    int finishedTaskCount, int totalTaskCount, long updateTime, long discountStart, long discountEnd, double discountPrice,
                    int trialPage, int type, float version, int viewType, ArrayList<BookStateListener> states, boolean purchased,
                    String shortName, String simpleIntro, List<MediaItem> mediaList, int columnIsOver, int showDetail, int totalCourse,
                    int baseSaleNum, int saleNum, long listLastUpdateTime, int ordinaryVip, int isShared) {
        super(id, identifier, companyId, companyIdentifier, name, shortName, type, cover, currentPrice, originalPrice, updateTime, intro, states, purchased);
        this.author = author;
        this.copyright = copyright;
        this.charge = charge;
        this.page = page;
        this.finishedTaskCount = finishedTaskCount;
        this.totalTaskCount = totalTaskCount;
        this.discountStart = discountStart;
        this.discountEnd = discountEnd;
        this.discountPrice = discountPrice;
        this.trialPage = trialPage;
        this.viewType = viewType;
        this.simpleIntro = simpleIntro;
        this.mediaList = mediaList;
        this.showDetail = showDetail;
        this.baseSaleNum = baseSaleNum;
        this.saleNum = saleNum;
        this.listLastUpdateTime = listLastUpdateTime;
        this.ordinaryVip = ordinaryVip;
        this.isShared = isShared;
    }

    // 收费标记 0：免费
    public boolean isFree() {
        return charge == 0;
    }

    // 收费且未购买
    public boolean isLocked() {
        return !isFree() && !purchased;
    }

    // 刷新拥有状态：免费书视为已拥有
    public void refresh() {
        purchased = purchased || isFree();
    }
}
