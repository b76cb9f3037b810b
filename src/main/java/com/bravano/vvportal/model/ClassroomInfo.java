package com.bravano.vvportal.model;

/**
 * 课堂（系列）里的一条网页内容；-10086 / -1 表示未设置
 */
public class ClassroomInfo {
    public int id;
    public int seriesId;
    public String title;
    public String summary;
    public int webOrder;
    public int serviceType;
    public int serviceId;
    public int type;
    public int itemType;
    public int extend;
    public String url;
    public String imageUrl;
    public boolean isPraised;
    public String webFrom;
    public int upCount;
    public long startTime;
    public String startTimeStr;
    public long endTime;
    public String endTimeStr;
    public int showTitle;
    public int showPraise;
    public int showComment;
    public int showShare;
    public int imagePosition;
    public int commentCount;
    public int shareCount;
    public String journalImgUrl;
    public long createTime;
    public int bookId;
    public String bgmUrl;
    public String bgmName;
    public String bgmTime;
    public int showRead;
    public int showTime;
    public int showSource;
    public int readCount;

    public ClassroomInfo(int id, int seriesId, String title, String summary, int webOrder, int serviceType, int serviceId, int type, int itemType, int extend, String url, String imageUrl, boolean isPraised, String webFrom, int upCount, long startTime, String startTimeStr, long endTime, String endTimeStr, int showTitle, int showPraise, int showComment, int showShare, int imagePosition, int commentCount, int shareCount, String journalImgUrl, long createTime, int bookId, String bgmUrl, String bgmName, String bgmTime, int showRead, int showTime, int showSource, int readCount) {
        this.id = id;
        this.seriesId = seriesId;
        this.title = title;
        this.summary = summary;
        this.webOrder = webOrder;
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.type = type;
        this.itemType = itemType;
        this.extend = extend;
        this.url = url;
        this.imageUrl = imageUrl;
        this.isPraised = isPraised;
        this.webFrom = webFrom;
        this.upCount = upCount;
        this.startTime = startTime;
        this.startTimeStr = startTimeStr;
        this.endTime = endTime;
        this.endTimeStr = endTimeStr;
        this.showTitle = showTitle;
        this.showPraise = showPraise;
        this.showComment = showComment;
        this.showShare = showShare;
        this.imagePosition = imagePosition;
        this.commentCount = commentCount;
        this.shareCount = shareCount;
        this.journalImgUrl = journalImgUrl;
        this.createTime = createTime;
        this.bookId = bookId;
        this.bgmUrl = bgmUrl;
        this.bgmName = bgmName;
        this.bgmTime = bgmTime;
        this.showRead = showRead;
        this.showTime = showTime;
        this.showSource = showSource;
        this.readCount = readCount;
    }

    // 资讯类（news_type 1）取资讯页地址
    public static boolean isNewsType(int newsType) {
        return newsType == 1;
    }
}
