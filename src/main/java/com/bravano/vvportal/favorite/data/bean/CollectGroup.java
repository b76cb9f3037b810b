package com.bravano.vvportal.favorite.data.bean;

/**
 * 收藏所在的分组
 */
public class CollectGroup {
    public int groupId;
}
