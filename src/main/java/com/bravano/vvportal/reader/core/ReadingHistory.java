package com.bravano.vvportal.reader.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;

/**
 * 阅读进度：打开的书读到的页，下次打开时从这一页开始
 */
public class ReadingHistory {
    private static int bookId;

    private static SharedPreferences prefs() {
        return BaseApplication.instance.getSharedPreferences("reading_history", Context.MODE_PRIVATE);
    }

    public static int open(int id) {
        bookId = id;
        return prefs().getInt(String.valueOf(id), 1);
    }

    // 记录打开的书当前的页（双页时为左页）与读到的页
    public static void record(int page, int readPage) {
        prefs().edit().putInt(String.valueOf(bookId), page).apply();
    }
}
