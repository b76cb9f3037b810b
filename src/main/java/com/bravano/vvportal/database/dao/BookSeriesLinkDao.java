package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DbConnection;

import java.util.ArrayList;

/**
 * 用户访问过的商品记录（product_record），以及系列所含图书的变化
 */
public class BookSeriesLinkDao {
    private static final BookSeriesLinkDao instance = new BookSeriesLinkDao();

    public static BookSeriesLinkDao getInstance() {
        return instance;
    }

    public long getRecordCount(DbConnection db, int productId, int productType, int memberId) {
        Cursor cursor = db.query("product_record", new String[]{"product_id"}, "member_id =? AND product_id =? AND product_type =?",
                new String[]{String.valueOf(memberId), String.valueOf(productId), String.valueOf(productType)}, null, null, null);
        long count = cursor != null ? cursor.getCount() : 0;
        db.closeCursor(cursor);
        return count;
    }

    // 当前用户书架上该商品的记录行号（没有时 -1）
    public int queryLinkId(DbConnection db, int productId, int productType, int shelfId) {
        Cursor cursor = db.query("book_shelf", new String[]{"rowid"}, "member_id =? AND type =? AND id =?",
                new String[]{String.valueOf(BaseApplication.instance.getCurrentUser() == null ? -1 : BaseApplication.instance.getCurrentUser().id),
                        String.valueOf(productType), String.valueOf(productId)}, null, null, null);
        int row = cursor.moveToNext() ? cursor.getInt(0) : -1;
        db.closeCursor(cursor);
        return row;
    }

    public long addRecord(DbConnection db, int memberId, int productId, int productType) {
        ContentValues values = new ContentValues();
        values.put("member_id", memberId);
        values.put("product_id", productId);
        values.put("product_type", productType);
        values.put("record_time", System.currentTimeMillis());
        return db.insert("product_record", "member_id", values);
    }

    /**
     * 系列的新图书列表里有本地系列没有的图书时返回 true；keepWhenEmpty 时空列表不算变化
     */
    public boolean syncLinks(DbConnection db, int seriesId, String bookIds, boolean keepWhenEmpty) {
        if (keepWhenEmpty && TextUtils.isEmpty(bookIds)) return false;
        ArrayList<String> stored = ContentDao.getInstance().loadBookIdsOfSeries(db, String.valueOf(seriesId));
        return !stored.containsAll(BookProductDao.getInstance().loadBookIds(bookIds));
    }
}
