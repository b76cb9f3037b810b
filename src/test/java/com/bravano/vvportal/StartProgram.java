package com.bravano.vvportal;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.bookset.NotificationHelper;
import com.bravano.vvportal.bookset.QrCodeHandler;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.server.ContentServer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * 启动程序（不是测试）：mvn test -Dtest=StartProgram
 * 先启动替代内容服务器并把服务器地址设置指向它，再经清单里的启动 Activity 启动应用，跑主线程消息，打印屏幕上的文字并把截图存到 target/screen.png。
 * -Dread=图书 id：先在首页打开该书的详情、点阅读按钮（免费的书放上书架），最后打印打开的页面，阅读页点右边缘翻一页再打印、截图。
 * -Dstart.click=我的,我的书架 时（在点阅读之后）依次点这些字再打印；如 -Dread=9301 -Dstart.click=我的,我的书架,下载 先下载再阅读。
 * -Dpush=标题:内容,标题:内容 扮演推送服务：启动前每条经 NotificationHelper.handlePushMessage 送达，再像用户点通知那样以通知的内容 Intent 启动。
 * -Ddraw 点完后手指从左边 30% 高处斜划到右边 70% 高处（如画笔层上），截图停在该页；
 * -Dpick.qr=文字 点开的扫码页要图片时答以含该二维码的图片（target/qr.png），扫码打开的页面（如播放页）再打印、截图。
 * 打印时也打印最近的提示（Toast）与显示着的对话框。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer();
        server.pointApp();
        // Robolectric 的 MediaPlayer 不解码：每个媒体地址按 20 秒长的媒体播放
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        System.out.println("== content server: " + server.url());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (System.getProperty("push") != null) {
            launch = push(System.getProperty("push").split(","));
        }
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View root = controller.get().getWindow().getDecorView();
        Intent started = System.getProperty("read") == null ? null : read((BookStoreActivity) controller.get(), Integer.parseInt(System.getProperty("read")));
        // 可选：-Dstart.click=我的,我的书架 依次点屏幕上写着这些字的控件（列表里的为点该项）
        for (String text : System.getProperty("start.click", "").split(",")) {
            View view = text.isEmpty() ? null : findText(root, text);
            if (view != null && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
            } else if (view != null) {
                view.performClick();
            }
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
        }
        if (Boolean.getBoolean("draw")) {
            drag(root);
        }
        if (System.getProperty("pick.qr") != null) {
            started = pickQr((BookStoreActivity) controller.get(), System.getProperty("pick.qr"));
        }
        System.out.println("== " + cls.getName());
        printTexts(root);
        if ((System.getProperty("read") != null || started != null) && !Boolean.getBoolean("draw")) {
            root = show((BookStoreActivity) controller.get(), started);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            System.out.println("== dialog");
            printTexts(dialogRoot);
            canvas.translate((bitmap.getWidth() - dialogRoot.getWidth()) / 2f, (bitmap.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
        StringBuilder codes = new StringBuilder();
        for (org.json.JSONObject request : server.received) {
            codes.append(' ').append(request.optString("code"));
        }
        System.out.println("== requests served: " + server.received.size() + " (" + codes.toString().trim() + ")");
        server.stop();
    }

    // 推送服务：每条推送交给 NotificationHelper，返回点通知时启动的 Intent
    private static Intent push(String[] messages) throws Exception {
        for (int i = 0; i < messages.length; i++) {
            String[] parts = messages[i].split(":", 2);
            JSONObject custom = new JSONObject().put("title", parts[0]).put("content", parts.length > 1 ? parts[1] : "");
            NotificationHelper.handlePushMessage(new JSONObject().put("msg_id", String.valueOf(i + 1)).put("body", new JSONObject().put("custom", custom)).toString());
            for (int wait = 0; wait < 100 && BaseApplication.instance.pushTitles.size() <= i; wait++) {
                Thread.sleep(50);
            }
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = Shadows.shadowOf(manager).getNotification(cn.syvevik.awBs2e4.R.id.push_notification_id);
        System.out.println("== notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        return Shadows.shadowOf(shown.contentIntent).getSavedIntent();
    }

    // 手指从左边 30% 高处斜划到右边 70% 高处
    private static void drag(View root) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, root.getWidth() * (0.1f + 0.08f * i), root.getHeight() * (0.3f + 0.04f * i), 0));
        }
        ShadowLooper.idleMainLooper();
    }

    // 启动最后点开的扫码页，它要选图片时答以含 text 的二维码图片，再跑完扫码的结果；返回扫码打开的页面
    private static Intent pickQr(BookStoreActivity store, String text) throws Exception {
        Intent scan = Shadows.shadowOf(store).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(Class.forName(scan.getComponent().getClassName()).asSubclass(Activity.class), scan).setup().get();
        Intent pick = Shadows.shadowOf(scanner).getNextStartedActivity();
        File png = new File("target/qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            QrCodeHandler.encodeQrCode(text, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia picture = new LocalMedia();
        picture.setPath(png.getAbsolutePath());
        Shadows.shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picture))));
        idle();
        System.out.println("== scanned " + png.getAbsolutePath());
        return Shadows.shadowOf(store).getNextStartedActivity();
    }

    // 首页上的书：打开详情、点阅读按钮，返回要打开的页面（课程为空，显示课程内容）
    private static Intent read(BookStoreActivity store, int bookId) throws Exception {
        BookItem book = ContentDao.getInstance().loadBookById(BookDbManager.getInstance().openDatabase(), DbConnectionManager.getInstance().openDatabase(), bookId);
        BookDbManager.getInstance().closeDatabase();
        DbConnectionManager.getInstance().closeDatabase();
        store.onBookClick(book);
        idle();
        store.findViewById(cn.syvevik.awBs2e4.R.id.iv_detail_action).performClick();
        idle();
        return Shadows.shadowOf(store).getNextStartedActivity();
    }

    // 显示点阅读打开的页面；点右边缘（阅读页翻到下一页）
    private static View show(BookStoreActivity store, Intent started) throws Exception {
        RecyclerView lessons = store.findViewById(cn.syvevik.awBs2e4.R.id.rv_course_lessons);
        if (started == null && lessons != null && lessons.getChildCount() > 0) {
            // 课程内容：点第一节课时
            lessons.getChildAt(0).performClick();
            started = Shadows.shadowOf(store).getNextStartedActivity();
        }
        if (started == null) {
            return store.getWindow().getDecorView();
        }
        Activity reader = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        idle();
        View root = reader.getWindow().getDecorView();
        System.out.println("== " + reader.getClass().getName());
        printTexts(root);
        tap(root, root.getWidth() - 2);
        tap(root, root.getWidth() / 2f);
        System.out.println("== after a tap on the right edge and one in the middle");
        printTexts(root);
        return root;
    }

    private static void tap(View root, float x) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, root.getHeight() / 2f, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, root.getHeight() / 2f, 0));
        // 翻页的滚动在绘制时推进：边跑消息边画
        Bitmap scratch = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(scratch));
        }
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
