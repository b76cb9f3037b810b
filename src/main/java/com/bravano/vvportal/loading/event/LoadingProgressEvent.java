package com.bravano.vvportal.loading.event;

/**
 * 加载进度：type 0 预加载、1 下载任务
 */
public class LoadingProgressEvent {
    public final int type;
    public final int bookId;
    public final int progress;

    public LoadingProgressEvent(int type, int bookId, int progress) {
        this.type = type;
        this.bookId = bookId;
        this.progress = progress;
    }
}
