package com.bravano.vvportal.display;

import android.util.DisplayMetrics;

import com.bravano.vvportal.BaseApplication;

/**
 * 屏幕参数
 */
public class DisplayHelper {

    public static DisplayMetrics getDisplayMetrics() {
        return BaseApplication.instance.getResources().getDisplayMetrics();
    }
}
