package com.bravano.vvportal.reader.page.link.model;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * 页面上的链接（热区）。
 * linkType：1、2 遮罩高亮，3 嵌入视频，4 嵌入图片或图标，5 嵌入文字，7 填空题；
 * actionType：4 全屏视频，5 全屏图片，6 弹出文字。位置与大小是相对页面宽高的比例，文件名换成书目录下的完整路径。
 */
public class LinkItem implements Serializable {
    public int pageNumber;
    public int linkNo;
    public int linkId;
    public int linkType;
    public int actionType;
    public int iconType;
    public String position;
    public float xRatio;
    public float yRatio;
    public float widthRatio;
    public float heightRatio;
    public String contentPath;
    public String localPath;
    public String mediaId;
    public String mediaPath;
    public String actionMediaId;
    public String actionMediaPath;
    public String subtitleUrl;
    public int fileStatus;
    public String blankData;
    public LinkStyle style;

    public LinkItem(JSONObject json, File bookDir) {
        pageNumber = json.optInt("page");
        linkNo = json.optInt("link_no");
        linkId = json.optInt("link_id");
        linkType = json.optInt("link_type");
        actionType = json.optInt("action_type");
        iconType = json.optInt("icon_type");
        position = json.optString("position");
        xRatio = (float) json.optDouble("x");
        yRatio = (float) json.optDouble("y");
        widthRatio = (float) json.optDouble("w");
        heightRatio = (float) json.optDouble("h");
        contentPath = path(bookDir, json.optString("content"));
        localPath = path(bookDir, json.optString("local"));
        mediaId = json.optString("media_id");
        mediaPath = path(bookDir, json.optString("media"));
        actionMediaId = json.optString("action_media_id");
        actionMediaPath = path(bookDir, json.optString("action_media"));
        subtitleUrl = json.optString("subtitle_url");
        fileStatus = json.optInt("file_status");
        blankData = json.optString("blank");
        JSONObject styleJson = json.optJSONObject("style");
        style = styleJson == null ? null : new LinkStyle(styleJson);
    }

    private static String path(File bookDir, String name) {
        return name.isEmpty() ? "" : new File(bookDir, name).getAbsolutePath();
    }
}
