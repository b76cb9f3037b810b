package com.bravano.vvportal.database.dao;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DbConnection;

/**
 * 系列页面名称（series_channel_name）
 */
public class GoodsDao {

    public static void insertPageName(DbConnection db, int pageId, int appId, String name) {
        String[] whereArgs = {String.valueOf(pageId), String.valueOf(appId)};
        db.delete("series_channel_name", "page_id =? AND target_app_id =?", whereArgs);
        ContentValues values = new ContentValues();
        values.put("page_id", pageId);
        values.put("target_app_id", appId);
        values.put("name_text", name);
        db.insert("series_channel_name", "page_id", values);
    }
}
