package com.bravano.vvportal.promo.model;

/**
 * 推广钱包的一条返利或提现记录
 */
public class CashRecord {
    public long time;
    public double amount;
    public int itemId;
    public String itemIdentifier;
    public int itemCompanyId;
    public String itemCompanyIdentifier;
    public String itemName;
    public String itemCover;
    public int itemType;
    public int bookType;
    public String buyerName;

    public CashRecord(long time, double amount) {
        this.time = time;
        this.amount = amount;
    }

    public CashRecord(int itemId, String itemIdentifier, int itemCompanyId, String itemCompanyIdentifier, String itemName, String itemCover, int itemType, int bookType, long time, String buyerName, double amount) {
        this.itemId = itemId;
        this.itemIdentifier = itemIdentifier;
        this.itemCompanyId = itemCompanyId;
        this.itemCompanyIdentifier = itemCompanyIdentifier;
        this.itemName = itemName;
        this.itemCover = itemCover;
        this.itemType = itemType;
        this.bookType = bookType;
        this.time = time;
        this.buyerName = buyerName;
        this.amount = amount;
    }
}
