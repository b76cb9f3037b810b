package com.bravano.vvportal.database.dao.media;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseSession;

/**
 * 课程内容的更新时间（下载记录）
 */
public class DownloadTimeSync {
    private static final DownloadTimeSync instance = new DownloadTimeSync();

    public static DownloadTimeSync getInstance() {
        return instance;
    }

    public void updateDownloadTime(DatabaseSession session, int bookId) {
        ContentValues values = new ContentValues();
        values.put("update_time", System.currentTimeMillis() / 1000);
        session.update("book_download", values, "book_id =?", new String[]{String.valueOf(bookId)});
    }
}
