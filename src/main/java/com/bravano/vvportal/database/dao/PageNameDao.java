package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;

/**
 * 系列页面名称（series_channel_name）
 */
public class PageNameDao {

    public static void insertPageName(DbConnection db, int pageId, int appId, String name) {
        String[] whereArgs = {String.valueOf(pageId), String.valueOf(appId)};
        db.delete("series_channel_name", "page_id =? AND target_app_id =?", whereArgs);
        ContentValues values = new ContentValues();
        values.put("page_id", pageId);
        values.put("target_app_id", appId);
        values.put("name_text", name);
        db.insert("series_channel_name", "page_id", values);
    }

    public static String loadPageName(DbConnection db, int pageId, int appId) {
        Cursor cursor = db.query("series_channel_name", new String[]{"name_text"}, "page_id =? AND target_app_id =?",
                new String[]{String.valueOf(pageId), String.valueOf(appId)}, null, null, null);
        String name = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        db.closeCursor(cursor);
        return name;
    }
}
