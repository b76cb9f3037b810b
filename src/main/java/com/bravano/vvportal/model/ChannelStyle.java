package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * 频道的样式资源（颜色、背景、图标），按频道缓存
 */
public class ChannelStyle implements Serializable {
    public String styleKey;
    public String color;
    public String logo;
    public int navIconColor;
    public int backgroundType;
    public String backgroundColor;
    public String historyColor;
    public int channelId;
    public int location;
    public int locationType;

    public ChannelStyle(String styleKey, String color, String logo, int navIconColor, int backgroundType, String backgroundColor, String historyColor, int channelId, int location, int locationType) {
        this.styleKey = styleKey;
        this.color = color;
        this.logo = logo;
        this.navIconColor = navIconColor;
        this.backgroundType = backgroundType;
        this.backgroundColor = backgroundColor;
        this.historyColor = historyColor;
        this.channelId = channelId;
        this.location = location;
        this.locationType = locationType;
    }
}
