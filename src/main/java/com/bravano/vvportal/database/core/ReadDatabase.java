package com.bravano.vvportal.database.core;

import android.database.Cursor;

/**
 * 可查询的数据库句柄（书籍库与媒体库共用）
 */
public interface ReadDatabase {

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

    void closeCursor(Cursor cursor);
}
