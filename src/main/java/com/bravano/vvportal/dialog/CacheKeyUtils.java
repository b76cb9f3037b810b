package com.bravano.vvportal.dialog;

import com.android.awsomedemo.DemoTool;

/**
 * 缓存键
 */
public class CacheKeyUtils {

    public static String toCacheKey(String url) {
        return DemoTool.socialESona(new String[]{url});
    }
}
