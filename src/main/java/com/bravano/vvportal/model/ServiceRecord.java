package com.bravano.vvportal.model;

/**
 * 资讯或系统消息；readType -1 普通资讯，1 系统消息
 */
public class ServiceRecord {
    public int serviceId;
    public int memberId;
    public String title;
    public long date;
    public String content;
    public String url;
    public int readType;
    public int type;

    public ServiceRecord(int serviceId, int memberId, String title, long date, String content, String url, int readType, int type) {
        this.serviceId = serviceId;
        this.memberId = memberId;
        this.title = title;
        this.date = date;
        this.content = content;
        this.url = url;
        this.readType = readType;
        this.type = type;
    }
}
