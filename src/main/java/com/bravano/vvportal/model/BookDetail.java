package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.player.MediaItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 商品（图书或系列）共有的信息与售卖项
 */
public class BookDetail implements Serializable {
    public int id;
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public String name;
    public String shortName;
    public int type;
    public String cover;
    public double currentPrice;
    public double originalPrice;
    public long updateTime;
    public String intro;
    public ArrayList<BookStateListener> states;
    public boolean purchased;
    public BookStateListener state;
    public List<MediaItem> mediaList;
    // 已单独购买的课时分组
    public ArrayList<String> groupIds = new ArrayList<>();
    // 未购买时可试听到的最大课时序号
    public int maxIndex;
    // 已购的售卖项 id
    public Set<String> storeIds;
    // 图书所在的系列；整套已购时 seriesBought 为 true
    public Series series;
    public boolean seriesBought;
    // 下载状态：1 下载中、2 已停止、3 已下载、4 等待；下载进度 0..100
    public int downloadStatus;
    public int downloadProgress;

    BookDetail(int id, String identifier, int companyId, String companyIdentifier, String name, String shortName, int type, String cover,
               double currentPrice, double originalPrice, long updateTime, String intro, ArrayList<BookStateListener> states, boolean purchased) {
        this.id = id;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.shortName = shortName;
        this.type = type;
        this.cover = cover;
        this.currentPrice = currentPrice;
        this.originalPrice = originalPrice;
        this.updateTime = updateTime;
        this.intro = intro;
        this.states = states;
        this.purchased = purchased;
    }

    public void setSuite(boolean seriesBought) {
        this.seriesBought = seriesBought;
    }

    // 未购买
    public boolean isLocked() {
        return !purchased;
    }
}
