package com.bravano.vvportal.favorite.data.bean;

/**
 * 收藏的对象（书库中的条目）
 */
public class CollectTarget {
    public int libId;
    public int itemId;
}
