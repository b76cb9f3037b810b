package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.goods.model.GoodsBuyItem;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.ProductInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.purchase.BookPurchaseParser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * 一件商品（图书 1、系列 2、会员卡 3）的购买记录：各售卖项保存的 buy_list（会员卡以售卖项说明为名），按购买时间倒序，第 pageIndex 页（从 0 起）
     */
    public List<ProductInfo> getPurchaseRecords(DbConnection db, int productId, int productType, int pageIndex, int pageSize) {
        String name = "";
        String table = productType == 1 ? "book" : productType == 2 ? "series" : null;
        if (table != null) {
            Cursor cursor = db.query(table, new String[]{table + "_name"}, table + "_id =?", new String[]{String.valueOf(productId)}, null, null, null);
            if (cursor.moveToNext()) name = cursor.getString(0);
            db.closeCursor(cursor);
        }
        List<ProductInfo> records = new ArrayList<>();
        for (BookStateListener state : loadProductStates(db, productId, productType)) {
            if (state.buyList == null) continue;
            for (GoodsBuyItem buy : state.buyList) {
                ProductInfo record = new ProductInfo(productId, "", 0, "", 0, productType, 0, 0, table == null ? state.itemMemo : name,
                        buy.buyPrice, "", "", "", 0, null, buy.buyTime, buy.buyPeriodStart, buy.buyPeriod, state, buy.active, buy.buyAppId,
                        buy.lessonId, buy.partWholeStatus, buy.buyPrice, buy.teamBuyingStatus, buy.teamStatus, buy.teamPrice, buy.teamTimes,
                        buy.teamTotal, buy.teamEnd, buy.teamId, buy.teamCount, buy.buyPrice <= 0 ? 1 : 0);
                record.partList = loadBookIds(buy.lessonId);
                record.periodEnd = buy.buyPeriod <= 0 ? 9999999999L : buy.buyPeriodStart + buy.buyPeriod;
                records.add(record);
            }
        }
        records.sort((a, b) -> Long.compare(b.buyTime, a.buyTime));
        int from = Math.min(pageIndex * pageSize, records.size());
        return new ArrayList<>(records.subList(from, Math.min(from + pageSize, records.size())));
    }

    /**
     * 有购买记录的商品：各取最近的一条（带商品 id、类型、名称），按购买时间倒序
     */
    public List<ProductInfo> getPurchasedProducts(DbConnection db) {
        List<ProductInfo> products = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT DISTINCT product_id, product_type FROM product_goods", null);
        while (cursor.moveToNext()) {
            products.addAll(getPurchaseRecords(db, cursor.getInt(0), cursor.getInt(1), 0, 1));
        }
        db.closeCursor(cursor);
        products.sort((a, b) -> Long.compare(b.buyTime, a.buyTime));
        return products;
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
