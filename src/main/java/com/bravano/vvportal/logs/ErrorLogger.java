package com.bravano.vvportal.logs;

import android.util.Log;

/**
 * 错误日志
 */
public class ErrorLogger {

    public static void log(Throwable e) {
        Log.e("vvportal", String.valueOf(e.getMessage()), e);
    }
}
