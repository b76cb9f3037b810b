package com.bravano.vvportal.broadcast;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.BaseApplication;

/**
 * 应用内广播
 */
public class BroadcastUtils {

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    // 首页数据已更新
    public static void notifyPageDataChanged() {
        sendLocalBroadcast(new Intent("page_data_success"));
    }
}
