package com.bravano.vvportal.loader;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.model.BookStat;

/**
 * 图书下载的统计
 */
public class BookDownloadManager {
    private static final BookDownloadManager instance = new BookDownloadManager();

    public static BookDownloadManager getInstance() {
        return instance;
    }

    /**
     * 图书的媒体资源：已下载数（状态 3）与总数
     */
    public BookStat getBookStat(DatabaseSession session, int bookId) {
        Cursor cursor = session.rawQuery("SELECT SUM(download_status = 3), COUNT(*) FROM media_item WHERE book_id =?",
                new String[]{String.valueOf(bookId)});
        cursor.moveToNext();
        BookStat stat = new BookStat(cursor.getInt(0), cursor.getInt(1));
        session.closeCursor(cursor);
        return stat;
    }
}
