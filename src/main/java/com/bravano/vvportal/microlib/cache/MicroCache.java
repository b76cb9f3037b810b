package com.bravano.vvportal.microlib.cache;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.google.gson.Gson;

/**
 * 微书库站点库（加密）里的缓存：按类别与编号存 JSON（channel_cache 表）
 */
public class MicroCache {
    private static final Gson gson = new Gson();

    public static void save(int siteId, String password, String kind, int key, Object value) {
        DbSession session = DbManager.getInstance().get(siteId);
        Database db = session.open(DemoTool.getSearchData(siteId, password));
        try {
            db.delete("channel_cache", "cache_kind =? AND channel_id =?", new String[]{kind, String.valueOf(key)});
            ContentValues values = new ContentValues();
            values.put("cache_kind", kind);
            values.put("channel_id", key);
            values.put("cache_json", gson.toJson(value));
            db.replace("channel_cache", "channel_id", values);
        } finally {
            session.close();
        }
    }
}
