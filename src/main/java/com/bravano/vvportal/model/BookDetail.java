package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.player.MediaItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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

    // 收费且未购买（图书另看是否免费）
    public boolean isLocked() {
        return !purchased;
    }
}
