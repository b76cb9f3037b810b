package com.bravano.vvportal.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.AppInitializer;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MultimediaActivityTest {
    private ContentServer server;
    private BookItem book;
    private ActivityController<MultimediaActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppPrefs.prefs.edit().clear().commit();
        server = new ContentServer();
        server.pointApp();
        // 向本服务器登记新的 token（设置是静态的，可能留着上一个测试的）
        BaseApplication.instance.appConfig.token = "";
        AppInitializer.startTokenInit("", 1L, "");
        waitFor(() -> !BaseApplication.instance.appConfig.token.isEmpty());
        BaseApplication.instance.setCurrentUser(new BookItem2(10001, 2, 0, 0L, 0.0, "", "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        // 目录里的课程 9101：两节带歌词的音频课、一节视频课
        for (String file : new String[]{"1.mp3", "2.mp3", "3.mp4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/files/9101/" + file), new ShadowMediaPlayer.MediaInfo(20000, 0));
        }
        book = new BookItem(9101, "b9101", 2001, "c2001", "古诗朗读", "李老师", "", 0, "", 0, 0, "", 0, 1, 0, 0, 0L, 0L, 0L, 0, 0, 3, 0f, 0,
                new ArrayList<>(), false, "", "", null, 0, -1, 0, 0, 0, -1L, 0, -1);
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    // 打开课程：取回课时表后开始播放
    private MultimediaActivity open(int lessonNo) throws InterruptedException {
        MultimediaActivity.start(BaseApplication.instance, book, lessonNo);
        Intent intent = shadowOf(BaseApplication.instance).getNextStartedActivity();
        controller = Robolectric.buildActivity(MultimediaActivity.class, intent).setup();
        MultimediaActivity activity = controller.get();
        waitFor(() -> activity.getCurrentMedia() != null);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return activity;
    }

    // 等后台线程（课程、歌词、下载）的结果回到主线程
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static MediaPlayer player(MultimediaActivity activity) throws Exception {
        java.lang.reflect.Field f = MultimediaActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MediaPlayer) f.get(activity);
    }

    @Test
    public void courseOpensWithCoverAndTrackName() throws Exception {
        MultimediaActivity activity = open(0);

        assertEquals("静夜思", ((TextView) activity.findViewById(R.id.tv_multimedia_track_name)).getText().toString());
        assertEquals("下一课：登鹳雀楼", ((TextView) activity.findViewById(R.id.tv_multimedia_next_track)).getText().toString());
        // 封面是目录里课程的封面图
        ImageView cover = activity.findViewById(R.id.iv_multimedia_cover);
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals(24, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        assertEquals(1f, cover.getAlpha(), 0f);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(activity)).getState());
        assertEquals("00:20", ((TextView) activity.findViewById(R.id.tv_multimedia_duration)).getText().toString());
    }

    // 课程的网页地址模板：填进去的 Base64 编号不带换行
    @Test
    public void lessonWebUrlFromTheCourseTemplateHasNoLineBreaks() throws Exception {
        MultimediaActivity activity = open(0);
        assertEquals(server.url() + "/h5/lesson?s=LTE=&k=OTEwMV8x", activity.getCurrentMedia().urlTemplate);
    }

    @Test
    public void lyricLineClickSeeksPlayerToItsTime() throws Exception {
        MultimediaActivity activity = open(0);
        RecyclerView lrc = activity.findViewById(R.id.rv_multimedia_lrc);
        waitFor(() -> lrc.getChildCount() > 2);

        assertEquals("床前明月光", ((TextView) lrc.getChildAt(1)).getText().toString());
        lrc.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4500, player(activity).getCurrentPosition(), 100);
    }

    @Test
    public void playlistMarksPlayingLessonAndFinishedDownload() throws Exception {
        MultimediaActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.rv_multimedia_playlist);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_lesson_playing).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_lesson_playing).getVisibility());

        // 点“下载”：从服务器下到本地，列表标为已下载，再播这一课时用本地文件
        TextView state = list.getChildAt(0).findViewById(R.id.tv_lesson_state);
        assertEquals("下载", state.getText().toString());
        state.performClick();
        waitFor(() -> "已下载".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_lesson_state)).getText()));
        String local = new java.io.File(activity.getFilesDir(), "course/9101/1").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(20000, 0));
        list.getChildAt(0).performClick();
        assertEquals(DataSource.toDataSource(local), shadowOf(player(activity)).getDataSource());
    }

    @Test
    public void videoLessonShowsVideoWithItsToolbar() throws Exception {
        MultimediaActivity activity = open(2);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_multimedia_video).getVisibility());
        assertEquals("春晓", ((TextView) activity.findViewById(R.id.tv_video_toolbar_title)).getText().toString());
        assertEquals(0f, activity.findViewById(R.id.iv_multimedia_cover).getAlpha(), 0f);
        assertEquals("已是最后一课", ((TextView) activity.findViewById(R.id.tv_multimedia_next_track)).getText().toString());
    }

    @Test
    public void courseTheServerDoesNotKnowReportsLoadFailure() throws Exception {
        book.id = 9999;
        MultimediaActivity.start(BaseApplication.instance, book, 0);
        controller = Robolectric.buildActivity(MultimediaActivity.class, shadowOf(BaseApplication.instance).getNextStartedActivity()).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("课程加载失败", ShadowToast.getTextOfLatestToast());
        assertNull(controller.get().getCurrentMedia());
    }

    // 进程被杀后系统按保存的状态重建页面：静态的待交付表已没有，课时表等课程重新取回后再填
    @Test
    public void playlistRecreatedAfterProcessDeathFillsOnceTheCourseLoads() throws Exception {
        MultimediaActivity activity = open(1);
        android.os.Bundle state = new android.os.Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        java.lang.reflect.Field pending = com.bravano.vvportal.multimedia.playlist.PlaylistFragment.class.getDeclaredField("pendingPlaylists");
        pending.setAccessible(true);
        pending.set(null, null);

        controller = Robolectric.buildActivity(MultimediaActivity.class, activity.getIntent()).setup(state);
        MultimediaActivity recreated = controller.get();
        waitFor(() -> recreated.getCurrentMedia() != null);
        RecyclerView list = recreated.findViewById(R.id.rv_multimedia_playlist);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("登鹳雀楼", recreated.getCurrentMedia().name);
    }
}
