package com.bravano.vvportal.logs;

import android.util.Log;

/**
 * 记录捕获到的异常
 */
public class ErrorLogger {

    public static void log(Throwable e) {
        Log.e("ErrorLogger", Log.getStackTraceString(e));
    }
}
