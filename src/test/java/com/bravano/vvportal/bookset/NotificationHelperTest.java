package com.bravano.vvportal.bookset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.receiver.NotificationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private final BaseApplication app = BaseApplication.instance;
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private Notification push(String title) throws Exception {
        app.executor = Executors.newSingleThreadExecutor();
        NotificationHelper.handlePushMessage("{\"msg_id\":\"" + title + "\",\"body\":{\"custom\":{\"title\":\"" + title + "\",\"content\":\"内容\"}}}");
        app.executor.submit(() -> { }).get();
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void pushesStackIntoOneInboxNotificationThatOpensTheApp() throws Exception {
        assertNotNull(manager.getNotificationChannel("NotificationNormal"));
        Notification first = push("一");
        assertEquals("一", first.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertNull(first.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES));
        push("二");
        Notification third = push("三");
        assertEquals("您有 2 条新消息", third.extras.getString(NotificationCompat.EXTRA_TITLE_BIG));
        assertEquals(Arrays.asList("一", "二"), Arrays.asList(third.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES)));
        assertEquals("三", third.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());

        Intent open = shadowOf(third.contentIntent).getSavedIntent();
        assertEquals(BookStoreActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("START_FROM_NOTIFICATION", false));
        assertNotNull(open.getStringExtra("MESSAGE_OBJ"));

        Intent delete = shadowOf(third.deleteIntent).getSavedIntent();
        assertEquals(NotificationIntentService.class.getName(), delete.getComponent().getClassName());
        Robolectric.buildService(NotificationIntentService.class, delete).create().startCommand(0, 1);
        assertTrue(app.pushTitles.isEmpty());
        assertNull(push("四").extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES));
    }
}
