package com.bravano.vvportal.model;

import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.bravano.vvportal.microlib.bean.MicroSeriesItem;

import java.io.Serializable;
import java.util.List;

/**
 * 频道（首页、分类页上的一个栏目）
 */
public class Channel implements Serializable {
    public int id;
    public int company;
    public String companyIdentifier;
    public String appIdentifier;
    public int type;
    public String name;
    public int showType;
    public int showInClient;
    public int order;
    // 逗号分隔的系列 id
    public String seriesIds;
    public String identifier;
    public int pageLineCount;
    public int topSplitPhone;
    public int topSplitPad;
    public int topSplitPadLand;
    public int insideSplitPhone;
    public int insideSplitPad;
    public int insideSplitPadLand;
    public String secondName;
    public int viewCount;
    public int viewCountStatus;
    public int showStyle;
    public List<Series> series;
    public List<BookGroup> groups;
    public int inPage;
    public int topSplit;
    public int modelPc;
    public int modelPhone;
    public int colorPhone;
    public String logoPhone;
    public List<MicroBookItem> microBookItems;
    public List<MicroSeriesItem> microSeriesItems;
    public int appId;
    public int location;
    public List<String> covers;
    public ChannelStyle category;
    public int picturePosition;
    public int orgId;
    public String bgImg;
    public String logo;
    public String searchWord;
    public Channel parent;

    public Channel(int id, int company, String companyIdentifier, String appIdentifier, int type, String name, int showType,
                   int showInClient, int order, String seriesIds, String identifier, int pageLineCount, int topSplitPhone,
                   int topSplitPad, int topSplitPadLand, int insideSplitPhone, int insideSplitPad, int insideSplitPadLand,
                   String secondName, int viewCount, int viewCountStatus, int showStyle, List<Series> series, List<BookGroup> groups,
                   int inPage, int topSplit, int modelPc, int modelPhone, int colorPhone, String logoPhone,
                   List<MicroBookItem> microBookItems, List<MicroSeriesItem> microSeriesItems, int appId, int location,
                   List<String> covers, ChannelStyle category, int picturePosition, int orgId, String bgImg, String logo) {
        this.id = id;
        this.company = company;
        this.companyIdentifier = companyIdentifier;
        this.appIdentifier = appIdentifier;
        this.type = type;
        this.name = name;
        this.showType = showType;
        this.showInClient = showInClient;
        this.order = order;
        this.seriesIds = seriesIds;
        this.identifier = identifier;
        this.pageLineCount = pageLineCount;
        this.topSplitPhone = topSplitPhone;
        this.topSplitPad = topSplitPad;
        this.topSplitPadLand = topSplitPadLand;
        this.insideSplitPhone = insideSplitPhone;
        this.insideSplitPad = insideSplitPad;
        this.insideSplitPadLand = insideSplitPadLand;
        this.secondName = secondName;
        this.viewCount = viewCount;
        this.viewCountStatus = viewCountStatus;
        this.showStyle = showStyle;
        this.series = series;
        this.groups = groups;
        this.inPage = inPage;
        this.topSplit = topSplit;
        this.modelPc = modelPc;
        this.modelPhone = modelPhone;
        this.colorPhone = colorPhone;
        this.logoPhone = logoPhone;
        this.microBookItems = microBookItems;
        this.microSeriesItems = microSeriesItems;
        this.appId = appId;
        this.location = location;
        this.covers = covers;
        this.category = category;
        this.picturePosition = picturePosition;
        this.orgId = orgId;
        this.bgImg = bgImg;
        this.logo = logo;
    }
}
