package com.bravano.vvportal.database;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dialog.BookFileHelper;

import java.io.File;

/**
 * 在线视频（HLS）的切片缓存
 */
public class HlsCache {

    private static File getCacheDir() {
        return new File(BaseApplication.instance.getCacheDir(), "hls");
    }

    // 清空全部缓存的切片
    public static void clearAll() {
        BookFileHelper.deleteFile(getCacheDir());
    }
}
