package com.bravano.vvportal.statistic;

import android.content.ContentValues;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.logs.ErrorLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 访问统计：记到书籍库 statistic_log，待上报；阅读事件每个一行（时间、事件名、各参数，以制表符分隔）追加到 statistic/events.log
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

    // action：1 删除书签，2 添加书签
    public static void logBookmark(int bookId, int companyId, int page, long sessionStart, int action) {
        write("bookmark", bookId, companyId, page, sessionStart, action);
    }

    public static void logPageView(int bookId, int companyId, int page, long sessionStart, boolean locked, int category, int subCategory, String extra) {
        write("page_view", bookId, companyId, page, sessionStart, locked ? 1 : 0, category, subCategory, extra);
    }

    public static void logPageRead(int bookId, int companyId, int page, long sessionStart, String identifier, int type, int category, String extra) {
        write("page_read", bookId, companyId, page, sessionStart, identifier, type, category, extra);
    }

    public static void logMediaPlay(int bookId, int companyId, int linkNo, int bookType, int mediaId, int action) {
        write("media_play", bookId, companyId, linkNo, bookType, mediaId, action);
    }

    private static synchronized void write(String event, Object... fields) {
        StringBuilder line = new StringBuilder().append(System.currentTimeMillis()).append('\t').append(event);
        for (Object field : fields) line.append('\t').append(field);
        File file = new File(BaseApplication.instance.getFilesDir(), "statistic/events.log");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line.append('\n').toString());
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }
}
