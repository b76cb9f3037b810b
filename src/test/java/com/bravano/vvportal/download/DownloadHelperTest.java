package com.bravano.vvportal.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.adapter.BookShelfAdapter;
import com.bravano.vvportal.adapter.PageAdapterTest;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.dao.book.BookSync;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.DownloadRequest;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import cn.syvevik.awBs2e4.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    private final BaseApplication app = BaseApplication.instance;
    private final List<String> actions = new CopyOnWriteArrayList<>();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        app.executor = Executors.newSingleThreadExecutor();
        app.setCurrentUser(new BookItem2(7, 1, 0, 0L, 0.0, "", "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"download_start", "download_wait", "download_update_progress", "download_error", "download_ok", "download_stop"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() {
        if (server.fileGate != null) server.fileGate.countDown();
        server.stop();
    }

    // 一本书：一个媒体文件，地址指向替代服务器
    private BookItem saveBook(int id, String file) {
        MediaItem media = new MediaItem(1, 1, 1, 1, "正文", server.url() + "/files/" + file, "", 0, 0, 0L, 0, 0, 0, 0, 0, 0, 1, "", "", 0L,
                1024, 0, 0, "", "", 0, 0, 0, "", 0, "", 0, "", "");
        BookItem book = new BookItem(id, "b" + id, 2001, "c2001", "小王子", "作者", "", 0, "", 0, 0, "", 12, 1, 0, 0, 1L,
                0L, 0L, 0, 0, 1, 0f, 0, new ArrayList<>(), true, "", "", new ArrayList<>(Collections.singletonList(media)), 0, -1, 0, 0, 0, -1L, 0, -1);
        ContentDao.getInstance().saveBookAndSync(BookDbManager.getInstance().openDatabase(), DbConnectionManager.getInstance().openDatabase(), book, true);
        BookDbManager.getInstance().closeDatabase();
        DbConnectionManager.getInstance().closeDatabase();
        return book;
    }

    private void awaitAction(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!actions.contains(action)) {
            assertTrue("no " + action + " in " + actions, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private int[] bookRow(int bookId) {
        DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
        try (Cursor cursor = session.rawQuery("SELECT status, progress FROM book_download WHERE book_id =? AND user_id = 7", new String[]{String.valueOf(bookId)})) {
            return cursor.moveToFirst() ? new int[]{cursor.getInt(0), cursor.getInt(1)} : null;
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private byte[] served(String file) throws Exception {
        try (InputStream in = ContentServer.class.getResourceAsStream("/server/files/" + file)) {
            byte[] bytes = new byte[in.available()];
            assertEquals(bytes.length, in.read(bytes));
            return bytes;
        }
    }

    @Test
    public void bookDownloadsIntoItsFolderAndShowsOnTheShelfUntilDeleted() throws Exception {
        BookItem book = saveBook(9001, "9001/p1.png");
        DownloadHelper.startDownload(new DownloadRequest(1, -1L, -1, book, false));
        awaitAction("download_ok");
        assertEquals(Arrays.asList("download_wait", "download_start"), actions.subList(0, 2));
        assertArrayEquals(served("9001/p1.png"), Files.readAllBytes(BookFileHelper.getBookFile(9001, "p1.png").toPath()));
        assertArrayEquals(new int[]{3, 100}, bookRow(9001));

        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        BookShelfAdapter adapter = new BookShelfAdapter(activity, new Handler(Looper.getMainLooper()), new Handler(Looper.getMainLooper()), null, null);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        ArrayList<DownloadRequest> shelf = new ArrayList<>(Collections.singletonList(new DownloadRequest(1, -1L, -1, book, false)));
        adapter.setData(shelf, new ArrayList<>(Collections.singletonList(book)));
        layout(list);
        adapter.markBookDownloaded(9001);
        layout(list);
        TextView state = list.getChildAt(1).findViewById(R.id.tv_state);
        assertEquals("已下载", state.getText().toString());
        assertEquals("小王子", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        adapter.detachBook(9001, 1);
        app.executor.submit(() -> { }).get();
        assertEquals(1, adapter.getItemCount());
        assertFalse(new File(BookFileHelper.getBookRootDir(), "9001").exists());
        assertEquals(null, bookRow(9001));
    }

    private static void layout(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void missingFileEndsInDownloadError() throws Exception {
        BookItem book = saveBook(9002, "9002/none.png");
        DownloadHelper.startDownload(new DownloadRequest(1, -1L, -1, book, false));
        awaitAction("download_error");
        assertFalse(actions.contains("download_ok"));
        assertEquals(2, bookRow(9002)[0]);
    }

    @Test
    public void stoppedDownloadResumesAndUnfinishedOnesRestartAtLaunch() throws Exception {
        BookItem book = saveBook(9001, "9001/p1.png");
        server.fileGate = new CountDownLatch(1);
        DownloadHelper.startDownload(new DownloadRequest(1, -1L, -1, book, false));
        awaitAction("download_start");
        DownloadHelper.stopDownload(9001);
        awaitAction("download_stop");
        assertEquals(2, bookRow(9001)[0]);
        server.fileGate.countDown();

        DownloadHelper.startDownload(new DownloadRequest(1, -1L, -1, book, false));
        awaitAction("download_ok");
        assertArrayEquals(new int[]{3, 100}, bookRow(9001));

        // 上次启动时还在等待的下载，启动时接着下
        saveBook(9003, "9001/p1.png");
        DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
        BookSync.getInstance().updateBookStatus(session, 9003, 7, 4);
        DbConnectionManager.getInstance().closeDatabase();
        actions.clear();
        DownloadHelper.resumeAllDownloads();
        awaitAction("download_ok");
        assertEquals(3, bookRow(9003)[0]);
    }

    // 书架上的系列里一本书下载失败：系列记下这本书失败（5），不是未下载（2）
    @Test
    public void aFailedBookInAShelfSeriesIsMarkedFailedThere() throws Exception {
        BookItem book = saveBook(9002, "9002/none.png");
        Series series = PageAdapterTest.series(90, "系列", new ArrayList<>(Collections.singletonList(book)), new ArrayList<>());
        series.bookIds = new ArrayList<>(Collections.singletonList("9002"));
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        BookShelfAdapter adapter = new BookShelfAdapter(activity, new Handler(Looper.getMainLooper()), new Handler(Looper.getMainLooper()), null, null);
        adapter.setData(new ArrayList<>(Collections.singletonList(new DownloadRequest(2, -1L, -1, series, false))), null);
        adapter.markBookFailed(9002);
        app.executor.submit(() -> { }).get();
        assertEquals(5, book.downloadStatus);
    }
}
