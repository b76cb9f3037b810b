package com.bravano.vvportal.database.dao.media;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书的媒体资源列表（media_item）
 */
public class MediaSync {
    private static final Gson gson = new Gson();

    /**
     * 图书的媒体资源，按排序号
     */
    public static List<MediaItem> getMediaItems(DatabaseSession session, int bookId, int bookType, boolean downloadedOnly) {
        List<MediaItem> items = new ArrayList<>();
        String selection = downloadedOnly ? "book_id =? AND download_status = 3" : "book_id =?";
        Cursor cursor = session.query("media_item", new String[]{"item_json"}, selection, new String[]{String.valueOf(bookId)}, null, null, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(gson.fromJson(cursor.getString(0), MediaItem.class));
            }
        }
        session.closeCursor(cursor);
        return items;
    }

    /**
     * 用图书带来的媒体列表替换本地的，已下载状态保留
     */
    public static void syncBook(DatabaseSession session, BookItem book) {
        if (book.mediaList != null) saveMediaItems(session, book.id, book.mediaList, null);
    }

    /**
     * 替换图书的媒体资源（items 及附加的 extraItems），已下载状态保留
     */
    public static void saveMediaItems(DatabaseSession session, int bookId, List<MediaItem> items, List<MediaItem> extraItems) {
        if (items == null) return;
        List<MediaItem> all = new ArrayList<>(items);
        if (extraItems != null) all.addAll(extraItems);
        String[] bookArgs = {String.valueOf(bookId)};
        ArrayList<Integer> downloaded = new ArrayList<>();
        Cursor cursor = session.query("media_item", new String[]{"item_id"}, "book_id =? AND download_status = 3", bookArgs, null, null, null);
        while (cursor.moveToNext()) {
            downloaded.add(cursor.getInt(0));
        }
        session.closeCursor(cursor);

        session.delete("media_item", "book_id =?", bookArgs);
        ContentValues values = new ContentValues();
        for (MediaItem item : all) {
            values.clear();
            values.put("book_id", bookId);
            values.put("item_id", item.itemId);
            values.put("sort_order", item.sortOrder);
            values.put("download_status", downloaded.contains(item.itemId) ? 3 : 0);
            values.put("item_json", gson.toJson(item));
            session.insert("media_item", "book_id", values);
        }
    }

    public static void syncBooks(DatabaseSession session, ArrayList<BookItem> books) {
        session.beginTransaction();
        try {
            for (BookItem book : books) {
                syncBook(session, book);
            }
            session.setTransactionSuccessful();
        } finally {
            session.endTransaction();
        }
    }
}
