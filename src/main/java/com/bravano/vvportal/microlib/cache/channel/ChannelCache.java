package com.bravano.vvportal.microlib.cache.channel;

import android.content.ContentValues;

import com.bravano.vvportal.microlib.cache.Database;
import com.google.gson.Gson;

import net.sqlcipher.Cursor;

import java.lang.reflect.Type;

/**
 * 按频道缓存的内容（channel_cache），以 JSON 存放
 */
abstract class ChannelCache {
    private static final Gson gson = new Gson();
    private final String kind;

    ChannelCache(String kind) {
        this.kind = kind;
    }

    <T> T read(Database db, int channelId, Type type) {
        Cursor cursor = db.query("channel_cache", new String[]{"cache_json"}, "cache_kind =? AND channel_id =?",
                new String[]{kind, String.valueOf(channelId)}, null, null, null);
        T value = cursor != null && cursor.moveToNext() ? gson.fromJson(cursor.getString(0), type) : null;
        db.close(cursor);
        return value;
    }

    void write(Database db, int channelId, Object value) {
        db.delete("channel_cache", "cache_kind =? AND channel_id =?", new String[]{kind, String.valueOf(channelId)});
        ContentValues values = new ContentValues();
        values.put("cache_kind", kind);
        values.put("channel_id", channelId);
        values.put("cache_json", gson.toJson(value));
        db.replace("channel_cache", "channel_id", values);
    }
}
