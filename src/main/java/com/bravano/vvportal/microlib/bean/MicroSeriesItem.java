package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;

/**
 * 微书库频道上的组件（标签）
 */
public class MicroSeriesItem implements Serializable {
    public int componentId;
    public String identify;
    public String name;
    public String comment;
    public String placeholder;
    public int type;
    public int searchType;
    public String searchScope;
    public String searchConfig;
    public long createTime;
    public long updateTime;
    public int libraryId;
    public int companyId;
    public int channelId;
    public int groupId;
    public int groupOrder;
    public String channelCoverUrl;
    public String nameText;
    public String descText;
    public String contentText;
    public String tagText;

    public MicroSeriesItem(int componentId, String identify, String name, String comment, String placeholder, int type, int searchType, String searchScope, String searchConfig, long createTime, long updateTime, int libraryId, int companyId, int channelId, int groupId, int groupOrder, String channelCoverUrl, String nameText, String descText, String contentText, String tagText) {
        this.componentId = componentId;
        this.identify = identify;
        this.name = name;
        this.comment = comment;
        this.placeholder = placeholder;
        this.type = type;
        this.searchType = searchType;
        this.searchScope = searchScope;
        this.searchConfig = searchConfig;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.libraryId = libraryId;
        this.companyId = companyId;
        this.channelId = channelId;
        this.groupId = groupId;
        this.groupOrder = groupOrder;
        this.channelCoverUrl = channelCoverUrl;
        this.nameText = nameText;
        this.descText = descText;
        this.contentText = contentText;
        this.tagText = tagText;
    }
}
