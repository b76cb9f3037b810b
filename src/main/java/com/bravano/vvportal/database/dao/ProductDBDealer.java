package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.multimedia.player.MediaItem;

/**
 * 用户书架（book_shelf）上的商品，系列的资源大小
 */
public class ProductDBDealer {
    private static final ProductDBDealer instance = new ProductDBDealer();

    public static ProductDBDealer getInstance() {
        return instance;
    }

    /**
     * 加入书架，已在书架上时返回 -1
     */
    public int addRecord(DbConnection db, int memberId, int productId, int productType) {
        String[] whereArgs = {String.valueOf(memberId), String.valueOf(productType), String.valueOf(productId)};
        Cursor cursor = db.query("book_shelf", new String[]{"id"}, "member_id =? AND type =? AND id =?", whereArgs, null, null, null);
        boolean exists = cursor != null && cursor.getCount() != 0;
        db.closeCursor(cursor);
        if (exists) return -1;
        ContentValues values = new ContentValues();
        values.put("member_id", memberId);
        values.put("type", productType);
        values.put("id", productId);
        return (int) db.insert("book_shelf", "member_id", values);
    }

    /**
     * 系列所含图书的媒体资源大小之和
     */
    public long calculateSeriesSize(Series series) {
        long size = 0;
        if (series.books == null) return size;
        for (BookItem book : series.books) {
            if (book.mediaList == null) continue;
            for (MediaItem item : book.mediaList) {
                size += item.size;
            }
        }
        return size;
    }
}
