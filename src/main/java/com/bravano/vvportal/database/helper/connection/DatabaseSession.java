package com.bravano.vvportal.database.helper.connection;

import android.database.sqlite.SQLiteDatabase;

/**
 * 媒体库（下载状态、媒体资源）的连接，由 DbConnectionManager 打开
 */
public class DatabaseSession extends DbHandle {

    DatabaseSession(SQLiteDatabase db) {
        super(db);
    }
}
