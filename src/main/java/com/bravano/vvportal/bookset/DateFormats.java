package com.bravano.vvportal.bookset;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期的显示格式
 */
public class DateFormats {

    // 年-月-日，每次新建，避免多线程共用
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    // 年-月-日 时:分:秒
    public static SimpleDateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }
}
