package com.bravano.vvportal.database.insert;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.ClassroomDao;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookItem2;

import java.util.ArrayList;

/**
 * 写入书籍库：书架、用户、搜索热词
 */
public class BookInsertDao {

    private static int memberId() {
        return BaseApplication.instance.getCurrentUser() == null ? -1 : BaseApplication.instance.getCurrentUser().id;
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
        return insertLink(db, bookId, productType, memberId());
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
            ClassroomDao.getInstance().saveUser(db, member);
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
