package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;

/**
 * 图书简介（book_summary）
 */
public class BookSummaryDao {
    private static final BookSummaryDao instance = new BookSummaryDao();

    public static BookSummaryDao getInstance() {
        return instance;
    }

    /**
     * [简介, 补充简介]，没有时为 null
     */
    public String[] loadSummary(DbConnection db, int bookId) {
        String[] summary = new String[2];
        Cursor cursor = db.query("book_summary", new String[]{"intro", "extra_intro"}, "book_id =?",
                new String[]{String.valueOf(bookId)}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            summary[0] = cursor.getString(0);
            summary[1] = cursor.getString(1);
        }
        db.closeCursor(cursor);
        return summary;
    }
}
