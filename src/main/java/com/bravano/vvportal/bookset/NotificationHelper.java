/*
 * Turns a push message into a system notification. handlePushMessage parses the raw string as JSON
 * on the application's executor and passes it to showPushNotification. That method reads the title
 * and content, adds a tap intent and a dismiss intent that both carry the whole JSON, and switches
 * to an inbox layout when the application holds more than one stored push title and message id.
 * Every notification goes to the "NotificationNormal" channel under the one id
 * R.id.push_notification_id, and createNotificationChannel creates that channel on API 26 and
 * above.
 */
package com.bravano.vvportal.bookset;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.palette.graphics.Palette;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.receiver.NotificationIntentService;

import java.util.ArrayList;

import org.json.JSONObject;

public final class NotificationHelper {

    /**
     * Android O 以上的版本需要建立通道
     */
    public static void createNotificationChannel() {
        // NotificationChannel only exists from API 26; on older versions the builder ignores the
        // channel id, so there is nothing to create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

            // The lookup makes repeated calls harmless. Once a channel exists the system keeps its
            // importance, lights and vibration settings, so the values below only take effect
            // where the channel has not been created yet.
            if (notificationManager.getNotificationChannel("NotificationNormal") == null) {
                NotificationChannel notificationChannelNormal = new NotificationChannel(
                        "NotificationNormal",
                        "NotificationNormal",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannelNormal.setDescription("NotificationNormal");
                notificationChannelNormal.setShowBadge(true);
                notificationChannelNormal.enableLights(false);
                notificationChannelNormal.enableVibration(false);

                notificationManager.createNotificationChannel(notificationChannelNormal);
            }
        }
    }

    public static void handlePushMessage(final String message) {
        // Parsing and building run on the executor, not on the caller's thread. Any exception,
        // such as malformed JSON or a missing "body" object, is caught and printed, and that push
        // then produces no notification.
        BaseApplication.instance.executor.execute(() -> {
            try {
                JSONObject jsonObject = new JSONObject(message);
                showPushNotification(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private static void showPushNotification(JSONObject jsonObject) {
        String title;
        String text;

        // The text fields come from body.custom, or from body.text when custom is absent. For
        // {"body":{"text":{"title":"A","content":"B"}}} the title is "A" and the text is "B";
        // optString gives an empty string for a missing key.
        JSONObject body = jsonObject.optJSONObject("body");
        JSONObject custom = body.optJSONObject("custom");
        if (custom == null) {
            custom = body.optJSONObject("text");
        }
        title = custom.optString("title");
        text = custom.optString("content");

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(BaseApplication.instance, "NotificationNormal");

        // start intent
        Intent contentIntent = new Intent();
        BaseApplication.instance.initLaunchIntent(contentIntent);

        contentIntent.putExtra("START_FROM_NOTIFICATION", true);
        contentIntent.putExtra("MESSAGE_OBJ", jsonObject.toString());
        // Every push uses the same request code, so FLAG_UPDATE_CURRENT reuses one PendingIntent
        // and replaces its extras with the newest message. FLAG_IMMUTABLE also meets the API 31
        // rule that a mutability flag be given.
        PendingIntent startPendingIntent = PendingIntent.getActivity(BaseApplication.instance, R.id.push_notification_id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // del intent
        Intent deleteIntent = new Intent(BaseApplication.instance, NotificationIntentService.class);
        deleteIntent.setAction("com.bravano.vvportal.notification.del");
        deleteIntent.putExtra("MESSAGE_OBJ", jsonObject.toString());
        // Starts NotificationIntentService with the message when the user swipes the notification
        // away. It targets a service, so it stays separate from the tap intent even though both
        // use the same request code.
        PendingIntent deletePendingIntent = PendingIntent.getService(BaseApplication.instance, R.id.push_notification_id, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.InboxStyle inboxStyle = null;

        ArrayList<String> titleList = BaseApplication.instance.pushTitles;
        ArrayList<String> messageIdList = BaseApplication.instance.pushMessageIds;

        String contentTitle = title;
        String contentText = text;
        // The inbox layout needs more than one entry in both application lists. With three stored
        // titles, the collapsed title is push_new_messages formatted with 3, the expanded view
        // lists the three titles, and the collapsed text shows this push's title.
        if (titleList != null && titleList.size() > 1) {
            if (messageIdList != null && messageIdList.size() > 1) {
                int count = titleList.size();
                contentTitle = BaseApplication.instance.getString(R.string.push_new_messages, count);
                inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(contentTitle);
                for (int i = 0; i < count; i++) {
                    inboxStyle.addLine(titleList.get(i));
                }
                contentText = title;
            }
        }

        if (inboxStyle != null) {
            notificationBuilder.setStyle(inboxStyle);
        }

        // Before Lollipop the launcher icon is used as the small icon. Later versions draw small
        // icons as white silhouettes, so a separate ic_notification is used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_notification);
        }

        Bitmap mutableBitmap = BitmapFactory.decodeResource(BaseApplication.instance.getResources(), R.mipmap.ic_launcher);
        notificationBuilder.setLargeIcon(mutableBitmap);

        Palette.Swatch defaultSwatch;
        Palette.Swatch vibrantSwatch;
        Palette vibrantPalette;
        vibrantPalette = Palette.from(mutableBitmap).generate();
        defaultSwatch = vibrantPalette.getDominantSwatch();
        vibrantSwatch = vibrantPalette.getVibrantSwatch();

        // The accent colour uses the vibrant swatch first and the dominant one second. If Palette
        // finds neither, no colour is set.
        if (vibrantSwatch != null) {
            notificationBuilder.setColor(vibrantSwatch.getRgb());
        } else if (defaultSwatch != null) {
            notificationBuilder.setColor(defaultSwatch.getRgb());
        }

        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(contentText);

        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(startPendingIntent);
        notificationBuilder.setDeleteIntent(deletePendingIntent);
        //lights
        //vibrate
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);

        NotificationManager notificationManager = (NotificationManager) BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            Notification notification = notificationBuilder.build();
            // The application records this push's own title and text, not the inbox summary,
            // before the notification is shown.
            BaseApplication.instance.recordPushNotification(title, text, notification);
            // Because the id is fixed, each new push replaces the notification already on screen
            // rather than adding a second one.
            notificationManager.notify(R.id.push_notification_id, notification);
        }
    }
}
