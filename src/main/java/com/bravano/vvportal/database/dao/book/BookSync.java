package com.bravano.vvportal.database.dao.book;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.model.BookItem;

/**
 * 媒体库里图书的下载记录（book_download）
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
}
