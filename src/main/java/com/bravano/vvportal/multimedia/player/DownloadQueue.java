package com.bravano.vvportal.multimedia.player;

import java.util.ArrayList;
import java.util.List;

/**
 * 一门音视频课程的课时表（播放与下载用）
 */
public class DownloadQueue {
    public int id;
    public String name;
    // 按 MediaItem.sortItems 排好序的课时，sortIndex 即课时序号
    public List<MediaItem> lessons = new ArrayList<>();
    // 未购买时可试听到的最大课时序号
    public int lastIndex;
}
