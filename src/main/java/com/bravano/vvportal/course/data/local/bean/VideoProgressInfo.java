package com.bravano.vvportal.course.data.local.bean;

/**
 * 正在下载的视频：所属图书与媒体 id
 */
public class VideoProgressInfo {
    public int bookId;
    public int mediaId;
}
