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
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bravano.vvportal.server.WeChatApp;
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
 * 字在开着的对话框里时点对话框里的；还不在屏幕上时先把列表滚到它（如 -Dstart.click=英语自然拼读 滚到首页的精品课程）。
 * -Dread.tap=0.25:0.3,目录 时阅读页不翻页，依次点这些位置（屏宽、屏高的比例）或打开的对话框里的这些字，打印打开的页面。
 * 其中 提示=内容 在该输入框里填写（内容 @sms:手机号 为发给该号的验证码）；应用请求微信授权时由 -Dwx=昵称 的微信用户同意。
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
            // 不在页面上时找开着的对话框（如支付对话框）
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (view == null && !text.isEmpty() && dialog != null && dialog.isShowing()) view = findText(dialog.getWindow().getDecorView(), text);
            // 还不在屏幕上时把列表逐项滚过去找（如首页下方的频道）
            if (view == null && !text.isEmpty() && !text.contains("=")) view = scrollToText(root, root, text);
            if (text.contains("=")) {
                // 提示=内容：在该输入框里填上内容；@sms:手机号 为替代服务器发给该号的验证码
                String value = text.substring(text.indexOf('=') + 1);
                ((EditText) findHint(root, text.substring(0, text.indexOf('=')))).setText(value.startsWith("@sms:") ? server.sms.get(value.substring(5)) : value);
            } else if (view != null && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
            } else if (view != null) {
                // 字在条目里（如首页书名）时点可点的上层（条目本身）
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
            }
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
                // 应用请求微信授权：微信用户同意
                if (WeChatApp.answer(server, System.getProperty("wx", "微信读者"))) System.out.println("== WeChat: agreed");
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
        if (System.getProperty("read.tap") == null) {
            tap(root, root.getWidth() - 2, root.getHeight() / 2f);
            tap(root, root.getWidth() / 2f, root.getHeight() / 2f);
            System.out.println("== after a tap on the right edge and one in the middle");
        } else {
            // 可选：-Dread.tap=0.25:0.3,目录 依次点阅读页上的位置（x:y 为屏宽、屏高的比例，如书页上的链接）或打开的对话框里写着这些字的控件
            for (String at : System.getProperty("read.tap").split(",")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                View text = dialog != null && dialog.isShowing() ? findText(dialog.getWindow().getDecorView(), at) : null;
                if (text != null) {
                    text.performClick();
                    tap(root, -1, -1);
                } else if (at.contains(":")) {
                    tap(root, Float.parseFloat(at.split(":")[0]) * root.getWidth(), Float.parseFloat(at.split(":")[1]) * root.getHeight());
                }
            }
            System.out.println("== after the taps " + System.getProperty("read.tap"));
            Intent opened = Shadows.shadowOf(reader).getNextStartedActivity();
            if (opened != null) System.out.println("== opened " + opened.getComponent().getClassName() + " " + opened.getExtras());
        }
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
            return dialog.getWindow().getDecorView();
        }
        return root;
    }

    private static void tap(View root, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        if (x >= 0) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // 翻页的滚动在绘制时推进：边跑消息边画
        Bitmap scratch = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 2 秒：嵌入视频的控制条 3 秒后自动隐藏，下一次点击要赶在它之前
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(scratch));
            // 全屏图片、缩略图在后台线程解码
            Thread.sleep(20);
        }
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static View findHint(View view, String hint) {
        if (view instanceof EditText && view.isShown() && hint.contentEquals(((EditText) view).getHint())) {
            return view;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = findHint(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    private static View findText(View view, String text) {
        // 文字，或图标按钮的内容描述
        if (view.isShown() && (view instanceof TextView ? text.contentEquals(((TextView) view).getText()) : text.equals(String.valueOf(view.getContentDescription())))) {
            return view;
        }
        // 从上层（后加的子控件）找起：叠放的页面点最上面一页的
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View scrollToText(View root, View view, String text) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                View found = findText(root, text);
                if (found != null) return found;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = scrollToText(root, ((ViewGroup) view).getChildAt(i), text);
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
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            // 只有图的按钮：打印它的字
            System.out.println(view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
