package com.bravano.vvportal.statistic;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.BookDbManager;

/**
 * 访问统计：记到书籍库 statistic_log，待上报
 */
public class StatisticLogger {

    /**
     * 服务器告知统计会话已失效：丢弃未上报的记录
     */
    public static void clearSession() {
        try {
            BookDbManager.getInstance().openDatabase().delete("statistic_log", null, null);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }

    public static void log(int productId, int appId, int productType) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("app_id", appId);
        values.put("product_type", productType);
        values.put("log_time", System.currentTimeMillis());
        try {
            BookDbManager.getInstance().openDatabase().insert("statistic_log", "product_id", values);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }
}
