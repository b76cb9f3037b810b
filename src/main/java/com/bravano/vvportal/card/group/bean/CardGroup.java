package com.bravano.vvportal.card.group.bean;

/**
 * 卡片组：索引与明细包、页眉页脚
 */
public class CardGroup {
    public int groupId;
    public String groupIdentify;
    public int libraryId;
    public String groupName;
    public String groupDescription;
    public int groupOnline;
    public int groupDeleted;
    public long createTime;
    public long updateTime;
    public int filterType;
    public String coverUrl;
    public String coverPadXUrl;
    public String coverPadYUrl;
    public int companyId;
    public String intr1;
    public String intr2;
    public String signIdf;
    public String indexZip;
    public String detailZip;
    public String header;
    public String footer;
    public String oss2;
    public int encryptType;

    public CardGroup(int groupId, String groupIdentify, int libraryId, String groupName, String groupDescription, int groupOnline, int groupDeleted, long createTime, long updateTime, int filterType, String coverUrl, String coverPadXUrl, String coverPadYUrl, int companyId, String intr1, String intr2, String signIdf, String indexZip, String detailZip, String header, String footer, String oss2, int encryptType) {
        this.groupId = groupId;
        this.groupIdentify = groupIdentify;
        this.libraryId = libraryId;
        this.groupName = groupName;
        this.groupDescription = groupDescription;
        this.groupOnline = groupOnline;
        this.groupDeleted = groupDeleted;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.filterType = filterType;
        this.coverUrl = coverUrl;
        this.coverPadXUrl = coverPadXUrl;
        this.coverPadYUrl = coverPadYUrl;
        this.companyId = companyId;
        this.intr1 = intr1;
        this.intr2 = intr2;
        this.signIdf = signIdf;
        this.indexZip = indexZip;
        this.detailZip = detailZip;
        this.header = header;
        this.footer = footer;
        this.oss2 = oss2;
        this.encryptType = encryptType;
    }
}
