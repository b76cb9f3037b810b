package com.bravano.vvportal.multimedia.player;

/**
 * 播放列表中的一行：一个课时
 */
public class MediaLayoutInfo {
    public final MediaItem item;

    public MediaLayoutInfo(MediaItem item) {
        this.item = item;
    }
}
