package com.bravano.vvportal.model;

import com.bravano.vvportal.database.entity.BookKind;
import com.bravano.vvportal.bookset.BookSetUtils;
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
    // 分类与子分类（阅读统计用）
    public int category;
    public int subCategory;
    // 网页歌词：{"value": 地址}；纯文本歌词
    public String lrcWebData;
    public String lrcText;
    public int displayDetailFlag;
    public TrialInfo trialInfo;
    public BookKind bookKind;
    // 课时排序方式与最大课时序号
    public int sortOrder;
    public int maxOrder;
    // 阅读记录（整本书）
    public ReadRecord bookRecord;
    // 图书的主媒体文件
    public int mediaId;
    // 售卖方式：2 按角色开放，3 免费
    public int purchaseType;
    // 套书、合集所含的图书
    public ArrayList<BookItem> childBooks = new ArrayList<>();
    // 分享时带上：1 整本下载
    public int fullDownload;
    // 阅读按钮状态：1 可读，2 需登录，3 需购买，4 不可用
    public int readStatus;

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

    // 售卖状态 1：免费
    public boolean isFree() {
        return charge == 1;
    }

    // 收费且未购买
    @Override
    public boolean isLocked() {
        return !isFree() && !purchased;
    }

    public boolean canShare() {
        return isShared == 1;
    }

    // 刷新拥有状态：免费书视为已拥有
    public void refresh() {
        purchased = purchased || isFree();
    }

    // 会员可读
    public boolean isVipFree() {
        return ordinaryVip > 0;
    }

    public boolean isGroupBook() {
        return BookSetUtils.isGroupType(type);
    }

    public boolean isCollectionBook() {
        return BookSetUtils.isCollectionType(type);
    }

    public boolean isSeriesBook() {
        return isGroupBook() || isCollectionBook();
    }

    // 含音视频课时
    public boolean isMediaBook() {
        return mediaList != null && !mediaList.isEmpty();
    }
}
