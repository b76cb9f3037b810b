package com.bravano.vvportal.microlib.cache.category;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.google.gson.Gson;

/**
 * 图书所在的微书库分类（书籍库 micro_book_category）
 */
public class MicroLibCategory {
    private static final MicroLibCategory instance = new MicroLibCategory();

    public static MicroLibCategory getInstance() {
        return instance;
    }

    public MicroBookItem loadCategory(int bookId) {
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            Cursor cursor = db.query("micro_book_category", new String[]{"item_json"}, "book_id =?",
                    new String[]{String.valueOf(bookId)}, null, null, null);
            MicroBookItem item = cursor.moveToNext() ? new Gson().fromJson(cursor.getString(0), MicroBookItem.class) : null;
            db.closeCursor(cursor);
            return item;
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }
}
