package com.bravano.vvportal.viewer.book.util;

/**
 * 阅读器动画时长与缓存键
 */
public class AnimTiming {
    // 链接遮罩闪烁的间隔（毫秒）
    public static final int BLINK_INTERVAL = 300;

    public static String getThumbnailKey(String bookPath, int page) {
        return bookPath + "#thumb" + page;
    }
}
