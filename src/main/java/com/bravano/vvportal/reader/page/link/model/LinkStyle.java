package com.bravano.vvportal.reader.page.link.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 链接遮罩的样式：是否显示遮罩、边框与填充颜色（不带 # 的十六进制）和透明度（0~100）、闪烁次数
 */
public class LinkStyle implements Serializable {
    private final int showCover;
    private final String strokeColor;
    private final int strokeAlpha;
    private final String fillColor;
    private final int fillAlpha;
    private final int blinkCount;

    public LinkStyle(JSONObject json) {
        showCover = json.optInt("show_cover");
        strokeColor = json.optString("stroke_color", "000000");
        strokeAlpha = json.optInt("stroke_alpha", 100);
        fillColor = json.optString("fill_color", "FFFFFF");
        fillAlpha = json.optInt("fill_alpha");
        blinkCount = json.optInt("blink_count");
    }

    public int getShowCover() {
        return showCover;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeAlpha() {
        return strokeAlpha;
    }

    public String getFillColor() {
        return fillColor;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public int getBlinkCount() {
        return blinkCount;
    }
}
