package com.bravano.vvportal.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravano.vvportal.BaseApplication;

/**
 * 推送通知被用户删除：清空已记下的推送，下一条重新单独显示
 */
public class NotificationIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.bravano.vvportal.notification.del".equals(intent.getAction())) {
            BaseApplication.instance.pushTitles.clear();
            BaseApplication.instance.pushMessageIds.clear();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
