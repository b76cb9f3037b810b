package com.bravano.vvportal.course.data.local.bean;

/**
 * 课程的下载记录：所属图书（课程）、用户、类型、状态、进度、是否标记
 */
public class LessonDownloadInfo {
    public int bookId;
    public int userId;
    public int type;
    public int status;
    public int progress;
    public boolean marked;
}
