package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 微书库里的一项（频道页上的分组、图书所在的分类）
 */
public class MicroBookItem implements Serializable {
    public int groupId;
    public String identifier;
    public int libraryId;
    public String name;
    public String description;
    public int online;
    public int deleted;
    public long createTime;
    public long updateTime;
    public int filterType;
    public String param;
    public String coverUrl;
    public String coverPadXUrl;
    public String coverPadYUrl;
    public int companyId;
    public int channelId;
    public int order;
    public String channelCoverUrl;
    public String intr1;
    public String intr2;
    public List items;

    public MicroBookItem(int groupId, String identifier, int libraryId, String name, String description, int online, int deleted, long createTime, long updateTime, int filterType, String param, String coverUrl, String coverPadXUrl, String coverPadYUrl, int companyId, int channelId, int order, String channelCoverUrl, String intr1, String intr2, List items) {
        this.groupId = groupId;
        this.identifier = identifier;
        this.libraryId = libraryId;
        this.name = name;
        this.description = description;
        this.online = online;
        this.deleted = deleted;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.filterType = filterType;
        this.param = param;
        this.coverUrl = coverUrl;
        this.coverPadXUrl = coverPadXUrl;
        this.coverPadYUrl = coverPadYUrl;
        this.companyId = companyId;
        this.channelId = channelId;
        this.order = order;
        this.channelCoverUrl = channelCoverUrl;
        this.intr1 = intr1;
        this.intr2 = intr2;
        this.items = items;
    }
}
