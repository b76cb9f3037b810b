package com.bravano.vvportal.database.insert;

import android.content.ContentValues;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.DownloadRequest;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 书架记录（book_shelf）：当前用户书架上的图书（type 1）与系列（type 2）
 */
public class BookInsertDao {

    // 书架上的一项移走后保存书架：删掉它的记录
    public static void saveBook(DownloadRequest request) {
        removeBooks(new ArrayList<>(Collections.singletonList(request)));
    }

    public static void removeBooks(ArrayList<DownloadRequest> requests) {
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            for (DownloadRequest request : requests) {
                db.delete("book_shelf", "member_id =? AND type =? AND id =?", new String[]{memberId(), String.valueOf(request.type), String.valueOf(request.book.id)});
            }
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }

    // 系列新增的图书已看过：清掉未读数
    public static void deleteBookById(int seriesId) {
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("item_add_book_count", 0);
            db.update("book_shelf", values, "member_id =? AND type = 2 AND id =?", new String[]{memberId(), String.valueOf(seriesId)});
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }

    private static String memberId() {
        return String.valueOf(BaseApplication.instance.getCurrentUser().id);
    }
}
