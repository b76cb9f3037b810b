package com.bravano.vvportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.SafetyFile.S_FileInfo;
import com.SafetyFile.StsFSCNativeClass;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.bookset.NotificationHelper;
import com.bravano.vvportal.bookset.QrCodeHandler;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.fragment.BookDetailFragment;
import com.bravano.vvportal.fragment.pagelist.BasePageFragment;
import com.bravano.vvportal.fragment.NickNameEvent;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.pdf.BookContent;
import com.bravano.vvportal.reader.core.state.ViewerState;
import com.bravano.vvportal.personal.PureWebActivity;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.scan.QrScanActivity;
import com.bravano.vvportal.server.ContentServer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

// io 线程上的任务（培训列表同步）在调用线程上执行，不留到下一个测试
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
public class BookStoreActivityTest {
    private ContentServer server;
    private ActivityController<BookStoreActivity> controller;

    @Before
    public void startServer() throws Exception {
        // 设置是静态的，跨测试保留：清掉上一个测试的 token 等
        AppPrefs.prefs.edit().clear().commit();
        BaseApplication.instance.appConfig = new AppConfig();
        server = new ContentServer();
        server.pointApp();
    }

    // 关掉本测试的页面（注销其广播接收），等后台的请求与读库做完，清掉设置（token），不留到下一个测试
    @After
    public void stopServer() throws InterruptedException {
        controller.pause().stop().destroy();
        BaseApplication.instance.executor.shutdown();
        BaseApplication.instance.executor.awaitTermination(20, TimeUnit.SECONDS);
        server.stop();
        RxJavaPlugins.reset();
        AppPrefs.prefs.edit().clear().commit();
    }

    // 网络应答在后台线程：跑主线程消息直到条件成立
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView homeList(BookStoreActivity activity) {
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("FRAG_PAGE_REC");
        return home == null || home.getView() == null ? null : home.getView().findViewById(R.id.rv_page);
    }

    private BookStoreActivity startWithChannels() throws InterruptedException {
        controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        BookStoreActivity activity = controller.get();
        // 启动流程跑完前显示加载页
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_LOADING"));
        runUntil(() -> homeList(activity) != null && homeList(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void homePageListsTheCatalogueChannelsAfterTheStart() throws Exception {
        BookStoreActivity activity = startWithChannels();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_LOADING"));
        RecyclerView list = homeList(activity);
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("精选书单", ((TextView) list.getChildAt(0).findViewById(R.id.tv_channel_title)).getText().toString());
    }

    // 首页（页面 id 1，不是报刊页）的报刊频道翻到最后一页：首页不记报刊翻到了末页
    @Test
    public void theHomePageIsNotAJournalPage() throws Exception {
        BookStoreActivity activity = startWithChannels();
        BasePageFragment home = (BasePageFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAG_PAGE_REC");
        home.onJournalPageChanged(1, true);
        assertFalse(home.journalLastPage);
    }

    // 点首页第 channel 个频道里的第 index 本书
    private static void clickBook(BookStoreActivity activity, int channel, int index) throws InterruptedException {
        RecyclerView list = homeList(activity);
        // 频道列表可能在取到页面数据后重排：每次都滚到该频道；书格子有防连点（clickInterval），与上一次点击隔开
        runUntil(() -> {
            list.scrollToPosition(channel);
            return list.findViewHolderForAdapterPosition(channel) != null
                    && ((RecyclerView) list.findViewHolderForAdapterPosition(channel).itemView.findViewById(R.id.rv_page_channel)).getChildCount() > index;
        });
        Thread.sleep(BaseApplication.instance.clickInterval);
        RecyclerView books = list.findViewHolderForAdapterPosition(channel).itemView.findViewById(R.id.rv_page_channel);
        books.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bookClickOpensItsDetail() throws Exception {
        BookStoreActivity activity = startWithChannels();
        clickBook(activity, 4, 0);
        boolean opened = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookDetailFragment) {
                opened = true;
                View title = fragment.getView().findViewById(R.id.tv_screen_title);
                assertEquals("西游记", ((TextView) title).getText().toString());
                // 详情应答的扩展字段里的简介（book_intr2）
                TextView intro = fragment.getView().findViewById(R.id.tv_detail_intro);
                runUntil(() -> intro.getText().length() > 0);
                assertEquals("简介：唐僧师徒四人西天取经，一路降妖除魔，历经九九八十一难。", intro.getText().toString());
            }
        }
        assertTrue(opened);
    }

    // 读书听课频道（第 12 个）：免费的按页阅读的书 9301 详情里点阅读打开阅读页并放上书架；
    // 我的 -> 我的书架 里列出它，下载后页面文件（加密）、链接文件和缩略图在阅读页读的位置，再打开书架仍为已下载
    @Test
    public void readOnAFreePageBookOpensTheReaderAndPutsItOnTheShelfToDownload() throws Exception {
        BookStoreActivity activity = startWithChannels();
        boolean[] added = new boolean[1];
        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                added[0] = intent.getBooleanExtra("IS_ADD", false);
            }
        }, new IntentFilter("detail_successBookStoreActivity"));
        clickBook(activity, 11, 0);
        activity.findViewById(R.id.iv_detail_action).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(9301, started.getIntExtra("KEY_BOOK_ID", 0));
        runUntil(() -> added[0]);

        RecyclerView shelf = openShelf(activity);
        assertEquals("小猪唏哩呼噜", ((TextView) shelf.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // 读过时阅读页已把 book.json 里链接的媒体存进媒体库：这些没有下载地址，书仍按页下载
        try (InputStream json = ContentServer.class.getResourceAsStream("/server/files/9301/book.json")) {
            Files.copy(json, BookFileHelper.getBookFile(9301, "book.json").toPath());
        }
        ViewerState read = new ViewerState();
        read.bookId = 9301;
        BookContent.load(read, BookFileHelper.getBookFile(9301, ""));
        shelf.getChildAt(1).findViewById(R.id.tv_action).performClick();
        String done = activity.getString(R.string.download_done);
        runUntil(() -> done.equals(((TextView) shelf.getChildAt(1).findViewById(R.id.tv_state)).getText().toString()));
        String password = DemoTool.socialESona(new String[]{"9301", "b9301"});
        S_FileInfo page = StsFSCNativeClass.SimpleDeCrypt(BookFileHelper.getPageFile(9301, 3, password).getPath(),
                DemoTool.socialESona(new String[]{password, DemoTool.socialEQuinn()}), 100, 0, true, true);
        assertEquals("PNG", new String(page.fileInfo, 1, 3, StandardCharsets.US_ASCII));
        // book.json 里链接用到的文件与各页缩略图也下到书目录
        for (String file : new String[]{"img.png", "text.txt", "v1.mp4", "full.png", "alt.txt", "v2.mp4", "thumb/3.jpg"}) {
            assertTrue(file, BookFileHelper.getBookFile(9301, file).exists());
        }
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(done, ((TextView) openShelf(activity).getChildAt(1).findViewById(R.id.tv_state)).getText().toString());
    }

    // 读 9301 与服务器上没有页面文件的西游记（9205）：9205 下载失败时其行显示下载失败；删掉它后书架的数量少一本
    @Test
    public void aFailedDownloadShowsOnItsShelfRowAndADeleteDropsTheShelfCount() throws Exception {
        BookStoreActivity activity = startWithChannels();
        int[] added = new int[1];
        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("IS_ADD", false)) added[0]++;
            }
        }, new IntentFilter("detail_successBookStoreActivity"));
        for (int channel : new int[]{4, 11}) {
            clickBook(activity, channel, 0);
            runUntil(() -> activity.findViewById(R.id.iv_detail_action) != null);
            activity.findViewById(R.id.iv_detail_action).performClick();
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        runUntil(() -> added[0] == 2);
        RecyclerView shelf = openShelf(activity);
        assertEquals("共 2 本", ((TextView) shelf.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        // 西游记的行（行在更新时可能换成新的视图）
        Supplier<View> row = () -> {
            for (int i = 1; i < shelf.getChildCount(); i++) {
                if ("西游记".equals(((TextView) shelf.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) return shelf.getChildAt(i);
            }
            return null;
        };
        row.get().findViewById(R.id.tv_action).performClick();
        runUntil(() -> row.get() != null && "下载失败".equals(((TextView) row.get().findViewById(R.id.tv_state)).getText().toString()));
        assertEquals("下载失败", ((TextView) row.get().findViewById(R.id.tv_state)).getText().toString());
        row.get().findViewById(R.id.tv_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("共 1 本", ((TextView) shelf.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
    }

    // 我的 -> 我的书架
    private static RecyclerView openShelf(BookStoreActivity activity) {
        ListView menu = openAccount(activity).requireView().findViewById(R.id.lv_screen);
        int shelf = 0;
        while (!activity.getString(R.string.my_shelf).equals(menu.getItemAtPosition(shelf))) shelf++;
        menu.performItemClick(null, shelf, shelf);
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag("FRAG_SHELF").requireView().findViewById(R.id.rv_screen);
    }

    // 课程 9101：点阅读打开课程内容，点第二节课时从该课时打开播放页；打开画笔后划过课时列表的笔画画在列表上
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readOnACourseListsItsLessonsAndALessonClickOpensThePlayerAndThePaintDrawsOverThem() throws Exception {
        BookStoreActivity activity = startWithChannels();
        clickBook(activity, 11, 1);
        activity.findViewById(R.id.iv_detail_action).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView lessons = activity.findViewById(R.id.rv_course_lessons);
        assertEquals("登鹳雀楼", ((TextView) lessons.getChildAt(1).findViewById(R.id.tv_lesson_name)).getText().toString());
        lessons.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultimediaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(9101, started.getIntExtra("KEY_BOOK_ID", 0));
        assertEquals(1, started.getIntExtra("KEY_LESSON_NO", -1));

        activity.findViewById(R.id.btn_course_paint).performClick();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        int[] at = new int[2];
        lessons.getLocationInWindow(at);
        int y = at[1] + lessons.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + 300, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + 300, y, 0));
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(at[0] + 150, y));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // 两条推送：点通知（其内容 Intent）启动的首页显示后一条推送的消息
    @Test
    public void startedFromAPushNotificationTheLauncherShowsItsMessage() throws Exception {
        for (String title : new String[]{"一", "二"}) {
            NotificationHelper.handlePushMessage("{\"body\":{\"custom\":{\"title\":\"" + title + "\",\"content\":\"内容" + title + "\"}}}");
            runUntil(() -> BaseApplication.instance.pushTitles.contains(title));
        }
        NotificationManager manager = (NotificationManager) BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(manager).getNotification(R.id.push_notification_id).contentIntent).getSavedIntent();
        controller = Robolectric.buildActivity(BookStoreActivity.class, open).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("二\n内容二", message.getText().toString());
    }

    // 点首页标题栏的扫一扫，扫码页要图片时选含 text 的二维码图片（选图库不理 800 ms 内的再次打开）
    private static void scan(BookStoreActivity activity, String text) throws Exception {
        Thread.sleep(800);
        activity.findViewById(R.id.btn_title_scan).performClick();
        QrScanActivity scanner = Robolectric.buildActivity(QrScanActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        File png = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            QrCodeHandler.encodeQrCode(text, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia picture = new LocalMedia();
        picture.setPath(png.getPath());
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivity(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picture))));
    }

    // 应用信息开了扫码：首页标题栏有扫一扫；图片里的码为首页上的图书时打开其详情，为课程带课时 id 时从该课时打开播放页，为服务器上没有的图书时提示
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedPictureOpensTheItemItsCodeNames() throws Exception {
        BookStoreActivity activity = startWithChannels();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_title_scan).getVisibility());
        scan(activity, "https://qr.example/s?itemid=9205?itemtype=1");
        runUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BookDetailFragment));
        TextView title = activity.findViewById(R.id.tv_screen_title);
        assertEquals("西游记", title.getText().toString());

        scan(activity, "https://qr.example/s?itemid=9101?itemtype=1?lessonid=2");
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        MultimediaActivity player = Robolectric.buildActivity(MultimediaActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        runUntil(() -> player.getCurrentMedia() != null);
        assertEquals("登鹳雀楼", player.getCurrentMedia().name);

        scan(activity, "https://qr.example/s?itemid=4242?itemtype=1?itemidentifier=b4242?compyid=2001?compyidentifier=c2001");
        runUntil(() -> "二维码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
    }

    // 扫到本机没有的图书：从服务器取来存下后，广播它的类型和 id
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedBookMissingHereIsAnnouncedWithItsTypeAndId() throws Exception {
        Intent[] update = new Intent[1];
        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update[0] = intent;
            }
        }, new IntentFilter("update_not_exist_item_success"));
        BookStoreActivity activity = startWithChannels();
        // 本机没存这本书（首页上的书启动时已存下，这里删去）
        BookDbManager.getInstance().openDatabase().delete("book", "book_id =?", new String[]{"9213"});
        BookDbManager.getInstance().closeDatabase();
        scan(activity, "https://qr.example/s?itemid=9213?itemtype=1?itemidentifier=b9213?compyid=2001?compyidentifier=c2001");
        runUntil(() -> update[0] != null);
        assertEquals(1, update[0].getIntExtra("ITEM_TYPE", 0));
        assertEquals(9213, update[0].getIntExtra("ITEM_ID", 0));
    }

    @Test
    public void pageDataFailureIsShown() throws Exception {
        server.failWithPage("72903");
        controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        String expected = BaseApplication.instance.getString(R.string.page_data_fail);
        runUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    // 标题栏的 我的：个人中心
    private static Fragment openAccount(BookStoreActivity activity) {
        activity.findViewById(R.id.btn_title_menu).performClick();
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag("FRAG_ACCOUNT");
    }

    @Test
    public void accountHeaderOpensTheProfileAndShowsTheChangedNickName() throws Exception {
        BookStoreActivity activity = startWithChannels();
        TextView header = openAccount(activity).requireView().findViewById(R.id.tv_screen_info);
        assertEquals(BaseApplication.instance.getCurrentUser().remark, header.getText().toString());
        header.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_EDIT_INFO"));
        EventBus.getDefault().post(new NickNameEvent(1, 3, "小明"));
        runUntil(() -> "小明".equals(header.getText().toString()));
        assertEquals("小明", header.getText().toString());
    }

    @Test
    public void classroomReturnArrowClosesTheList() throws Exception {
        BookStoreActivity activity = startWithChannels();
        ListView menu = openAccount(activity).requireView().findViewById(R.id.lv_screen);
        int classroom = 0;
        while (!activity.getString(R.string.my_classroom).equals(menu.getItemAtPosition(classroom))) classroom++;
        menu.performItemClick(null, classroom, classroom);
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().findFragmentByTag("FRAG_CLASSROOM").requireView().findViewById(R.id.iv_pft_return).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_CLASSROOM"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_ACCOUNT"));
    }

    @Test
    public void accountFeedbackOpensTheConfiguredFeedbackPage() throws Exception {
        BookStoreActivity activity = startWithChannels();
        ListView menu = openAccount(activity).requireView().findViewById(R.id.lv_screen);
        int feedback = 0;
        while (!activity.getString(R.string.feedback).equals(menu.getItemAtPosition(feedback))) feedback++;
        menu.performItemClick(null, feedback, feedback);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PureWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url() + "/h5/feedback", started.getStringExtra("KEY_DATA"));
    }
}
