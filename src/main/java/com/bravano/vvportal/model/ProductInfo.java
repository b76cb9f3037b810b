package com.bravano.vvportal.model;

/**
 * 商品的简要信息（名称、封面、作者），用于更新本地图书、系列
 */
public class ProductInfo {
    public int id;
    // 1 图书，2 系列
    public int type;
    public String identifier;
    public String companyIdentifier;
    public String name;
    public String cover;
    public String author;
    // 1 已下架
    public int removed;

    public boolean isRemoved() {
        return removed == 1;
    }
}
