package com.bravano.vvportal.database.dao.book;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.dao.media.MediaSync;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.player.MediaItem;

/**
 * 媒体库里图书的下载记录（book_download）与媒体文件
 */
public class BookSync {
    private static final BookSync instance = new BookSync();

    public static BookSync getInstance() {
        return instance;
    }

    /**
     * 图书在服务器上更新后，刷新下载记录里的书名、封面与更新时间
     */
    public void updateBook(DatabaseSession session, BookItem book) {
        ContentValues values = new ContentValues();
        values.put("book_name", book.name);
        values.put("book_cover", book.cover);
        values.put("update_time", book.updateTime);
        session.update("book_download", values, "book_id =?", new String[]{String.valueOf(book.id)});
    }

    /**
     * 图书的一个媒体资源在服务器上的文件名，没有时为 null
     */
    public String queryMediaFileName(DatabaseSession session, int bookId, int mediaId) {
        for (MediaItem item : MediaSync.getMediaItems(session, bookId, 0, false)) {
            if (item.itemId == mediaId) return item.mediaName;
        }
        return null;
    }
}
