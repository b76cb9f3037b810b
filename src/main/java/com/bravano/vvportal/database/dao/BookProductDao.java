package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.ProductInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.purchase.BookPurchaseParser;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 商品（图书 1、系列 2）的售卖项，存于 product_goods
 */
public class BookProductDao {
    private static final BookProductDao instance = new BookProductDao();
    private final Gson gson = new Gson();

    public static BookProductDao getInstance() {
        return instance;
    }

    public void saveProduct(DbConnection db, int productId, BookDetail product) {
        String type = String.valueOf(product instanceof Series ? 2 : 1);
        db.delete("product_goods", "product_id =? AND product_type =?", new String[]{String.valueOf(productId), type});
        if (product.states == null) return;
        for (BookStateListener state : product.states) {
            insertGoods(db, productId, type, state);
        }
    }

    private void insertGoods(DbConnection db, int productId, String type, BookStateListener state) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("product_type", type);
        values.put("goods_id", state.id);
        values.put("is_bought", state.isBought);
        values.put("goods_json", gson.toJson(state));
        db.insert("product_goods", "product_id", values);
    }

    /**
     * 换了登录用户：本机记的购买状态属于上一个用户，清掉
     */
    public void updateMember(DbConnection db, int memberId) {
        db.delete("product_goods", null, null);
        BookPurchaseParser.clearCache(memberId);
    }

    /**
     * 保存一个售卖项（按其商品 resId、resType），替换同 id 的
     */
    public void savePeriod(DbConnection db, BookStateListener state) {
        db.delete("product_goods", "goods_id =?", new String[]{String.valueOf(state.id)});
        insertGoods(db, state.resId, String.valueOf(state.resType), state);
    }

    // 2：有已购的售卖项
    public int getProductStatus(DbConnection db, int goodsId) {
        Cursor cursor = db.query("product_goods", new String[]{"is_bought"}, "goods_id =? AND is_bought = 1",
                new String[]{String.valueOf(goodsId)}, null, null, null);
        int status = cursor.moveToNext() ? 2 : 0;
        db.closeCursor(cursor);
        return status;
    }

    /**
     * 已购记录里的商品：各自的购买期限存为售卖项
     */
    public void saveBookItems(DbConnection db, ArrayList<ProductInfo> items) {
        for (ProductInfo item : items) {
            if (item.stateListener != null) savePeriod(db, item.stateListener);
        }
    }

    public ArrayList<BookStateListener> loadProductStates(DbConnection db, int id, int type) {
        ArrayList<BookStateListener> states = new ArrayList<>();
        Cursor cursor = db.query("product_goods", new String[]{"goods_json"}, "product_id =? AND product_type =?",
                new String[]{String.valueOf(id), String.valueOf(type)}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                states.add(gson.fromJson(cursor.getString(0), BookStateListener.class));
            }
        }
        db.closeCursor(cursor);
        return states;
    }

    /**
     * 已购图书的 id：直接购买的，加上已购系列里的
     */
    public ArrayList<String> loadAllIds(DbConnection db) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT DISTINCT product_id FROM product_goods WHERE is_bought = 1 AND product_type = 1", null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        db.closeCursor(cursor);
        cursor = db.rawQuery("SELECT series_book_id FROM series WHERE series_id IN "
                + "(SELECT product_id FROM product_goods WHERE is_bought = 1 AND product_type = 2)", null);
        while (cursor.moveToNext()) {
            for (String id : loadBookIds(cursor.getString(0))) {
                if (!ids.contains(id)) ids.add(id);
            }
        }
        db.closeCursor(cursor);
        return ids;
    }

    /**
     * 逗号分隔的 id 拆成列表
     */
    public ArrayList<String> loadBookIds(String ids) {
        ArrayList<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(ids)) return list;
        for (String id : ids.split(",")) {
            if (!TextUtils.isEmpty(id.trim())) list.add(id.trim());
        }
        return list;
    }
}
