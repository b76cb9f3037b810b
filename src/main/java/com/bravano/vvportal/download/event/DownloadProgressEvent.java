package com.bravano.vvportal.download.event;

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
}
