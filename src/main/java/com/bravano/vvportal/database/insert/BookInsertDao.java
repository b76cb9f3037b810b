package com.bravano.vvportal.database.insert;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.UserDataDao;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.model.DownloadRequest;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 书架记录（book_shelf）：当前用户书架上的图书（type 1）与系列（type 2）；也写入用户、搜索热词
 */
public class BookInsertDao {

    // 书架上的一项移走后保存书架：删掉它的记录
    public static void removeBook(DownloadRequest request) {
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
    public static void clearUnreadCount(int seriesId) {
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


    /**
     * 商品（类型 1 图书、2 系列）放上书架；书籍库里还没有它时返回 -66666（需从服务器取详情）
     */
    public static long insertBook(DbConnection db, int memberId, int productId, int productType, String companyIdentifier,
                                  long updateTime, int companyId, String extra, boolean replace) {
        long row = insertLink(db, productId, productType, memberId);
        return ContentDao.getInstance().hasProductRecords(db, productType, String.valueOf(productId), true) ? row : -66666L;
    }

    // 图书放上当前用户的书架，返回书架记录的行号（失败 -1）
    public static long insertIntoShelf(DbConnection db, int bookId, int productType, int shelfId, int groupId, String name,
                                       String cover, String extra, boolean useDefault) {
        return insertLink(db, bookId, productType, BaseApplication.instance.getCurrentUser().id);
    }

    /**
     * 书架记录：用户、商品类型、商品 id（已有时返回原行号）
     */
    public static long insertLink(DbConnection db, int productId, int productType, int memberId) {
        String[] args = {String.valueOf(memberId), String.valueOf(productType), String.valueOf(productId)};
        Cursor cursor = db.query("book_shelf", new String[]{"rowid"}, "member_id =? AND type =? AND id =?", args, null, null, null);
        long row = cursor.moveToNext() ? cursor.getLong(0) : -1;
        db.closeCursor(cursor);
        if (row != -1) return row;
        ContentValues values = new ContentValues();
        values.put("member_id", memberId);
        values.put("type", productType);
        values.put("id", productId);
        return db.insert("book_shelf", "member_id", values);
    }

    // 保存用户资料（登录、修改资料后）
    public static void insertMember(BookItem2 member) {
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            UserDataDao.getInstance().saveUser(db, member);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }

    public static void saveKeywords(ArrayList<String> keywords) {
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            ContentDao.getInstance().saveSearchKeywords(db, keywords);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }
}
