package com.bravano.vvportal.database.helper.connection;

import android.database.sqlite.SQLiteDatabase;

/**
 * 书籍库（内容、目录、用户数据）的连接，由 BookDbManager 打开
 */
public class DbConnection extends DbHandle {

    DbConnection(SQLiteDatabase db) {
        super(db);
    }
}
