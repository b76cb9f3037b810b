package com.bravano.vvportal.multimedia.player;

import java.io.Serializable;
import java.util.List;

/**
 * 一门音视频课程（或专栏）的课时表，播放与下载用
 */
public class DownloadQueue implements Serializable {
    public int id;
    public int type;
    public String name;
    public String author;
    public String cover;
    public String path;
    public long updateTime;
    public int lastIndex;
    public int lessonCount;
    public long size;
    public List<MediaItem> lessons;
    public List<MediaLayoutInfo> layouts;
    public int status;
    public int progress;
    public String downloadUrl;
    public String savePath;

    public DownloadQueue(int id, int type, String name, String author, String cover, String path, long updateTime, int lastIndex, int lessonCount, long size, List<MediaItem> lessons, List<MediaLayoutInfo> layouts, int status, int progress, String downloadUrl, String savePath) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.author = author;
        this.cover = cover;
        this.path = path;
        this.updateTime = updateTime;
        this.lastIndex = lastIndex;
        this.lessonCount = lessonCount;
        this.size = size;
        this.lessons = lessons;
        this.layouts = layouts;
        this.status = status;
        this.progress = progress;
        this.downloadUrl = downloadUrl;
        this.savePath = savePath;
    }
}
