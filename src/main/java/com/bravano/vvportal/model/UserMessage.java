package com.bravano.vvportal.model;

/**
 * 用户消息；附件类型 1 图书、2 系列时 accessoryContent 为其 id，readStatus 1 未读、2 已读
 */
public class UserMessage {
    public int id;
    public String content;
    public String title;
    public long time;
    public int accessoryType;
    public String accessoryContent;
    public String accessoryAccessory;
    public BookDetail product;
    public int readStatus;
    public int memberId;
    public int memberType;
    public BookStateListener goods;

    public UserMessage(int id, String content, String title, long time, int accessoryType, String accessoryContent, String accessoryAccessory, BookDetail product, int readStatus, int memberId, int memberType, BookStateListener goods) {
        this.id = id;
        this.content = content;
        this.title = title;
        this.time = time;
        this.accessoryType = accessoryType;
        this.accessoryContent = accessoryContent;
        this.accessoryAccessory = accessoryAccessory;
        this.product = product;
        this.readStatus = readStatus;
        this.memberId = memberId;
        this.memberType = memberType;
        this.goods = goods;
    }

    // 附件是图书（1）或系列（2）
    public static boolean isValidType(int type) {
        return type == 1 || type == 2;
    }

    public boolean isBook() {
        return accessoryType == 1;
    }

    public boolean isContentItem() {
        return isValidType(accessoryType);
    }

    // 附件是服务链接
    public boolean isLinkItem() {
        return accessoryType == 3;
    }
}
