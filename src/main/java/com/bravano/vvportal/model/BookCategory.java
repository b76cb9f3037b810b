package com.bravano.vvportal.model;

/**
 * 频道的样式资源（颜色、背景、图标），按频道缓存
 */
public class BookCategory {
    public int channelId;
}
