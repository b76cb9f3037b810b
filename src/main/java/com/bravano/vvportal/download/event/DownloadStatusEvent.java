package com.bravano.vvportal.download.event;

/**
 * 整本书（课程）的下载状态变化：type 1 开始、2 停止或出错、3 进度、4 完成
 */
public class DownloadStatusEvent {
    public final int type;
    public final int bookId;
    public final int progress;

    public DownloadStatusEvent(int type, int bookId, int progress) {
        this.type = type;
        this.bookId = bookId;
        this.progress = progress;
    }
}
