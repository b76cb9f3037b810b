package com.bravano.vvportal.download.event;

import com.bravano.vvportal.multimedia.player.DownloadQueue;

/**
 * 一个媒体文件或一个课时下载完成
 */
public class DownloadProgressEvent {
    public final int bookId;
    public final int mediaId;
    public final int lessonNo;
    public final boolean isMedia;

    public DownloadProgressEvent(int bookId, int mediaId, int lessonNo, boolean isMedia) {
        this.bookId = bookId;
        this.mediaId = mediaId;
        this.lessonNo = lessonNo;
        this.isMedia = isMedia;
    }

    // 是否是这门课程的课时
    public static boolean belongsTo(DownloadProgressEvent event, DownloadQueue book) {
        return !event.isMedia && book != null && event.bookId == book.id;
    }
}
