package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.entity.CoverInfo;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookItem;

import java.util.ArrayList;

/**
 * 图书在频道里的专用封面（book_channel_cover）
 */
public class ChannelCoverDao {
    private static final ChannelCoverDao instance = new ChannelCoverDao();

    public static ChannelCoverDao getInstance() {
        return instance;
    }

    public void saveCovers(DbConnection db, ArrayList<BookItem> books, int channelId) {
        ContentValues values = new ContentValues();
        for (BookItem book : books) {
            String[] whereArgs = {String.valueOf(channelId), String.valueOf(book.id)};
            db.delete("book_channel_cover", "channel_id =? AND book_id =?", whereArgs);
            values.clear();
            values.put("channel_id", channelId);
            values.put("book_id", book.id);
            values.put("cover_phone", book.coverPhone);
            values.put("cover_pad", book.coverPad);
            db.insert("book_channel_cover", "channel_id", values);
        }
    }

    public CoverInfo loadCover(DbConnection db, int channelId, int bookId) {
        CoverInfo info = new CoverInfo(null, null);
        Cursor cursor = db.query("book_channel_cover", new String[]{"cover_phone", "cover_pad"}, "channel_id =? AND book_id =?",
                new String[]{String.valueOf(channelId), String.valueOf(bookId)}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            info = new CoverInfo(cursor.getString(0), cursor.getString(1));
        }
        db.closeCursor(cursor);
        return info;
    }
}
