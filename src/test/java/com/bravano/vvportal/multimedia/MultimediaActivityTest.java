package com.bravano.vvportal.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MultimediaActivityTest {
    private ContentServer server;
    private DownloadQueue course;
    private BookItem book;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        BaseApplication.instance.setCurrentUser(new BookItem2(10001, 2, 0, 0L, 0.0, "", "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        // 目录里的课程 9101：两节带歌词的音频课、一节视频课
        List<MediaItem> lessons = new ArrayList<>();
        lessons.add(lesson(1, 2, "静夜思", true));
        lessons.add(lesson(2, 2, "登鹳雀楼", true));
        lessons.add(lesson(3, 3, "春晓", false));
        MediaItem.sortItems(lessons, 1, false);
        course = new DownloadQueue(9101, 3, "古诗朗读", "李老师", "", "", 0L, 2, 3, 0L, lessons, null, 0, 0, null, null);
        book = new BookItem(9101, "b9101", 2001, "c2001", "古诗朗读", "李老师", "", 0, "", 0, 0, "", 0, 1, 0, 0, 0L, 0L, 0L, 0, 0, 3, 0f, 0,
                new ArrayList<>(), false, "", "", lessons, 0, -1, 0, 0, 0, -1L, 0, -1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // 与 ApiResponseParser.parseLessonDetail 相同的参数位置：课时 id、课程 id、课时类型、顺序、名称、文件地址、字幕地址、有无字幕……
    private MediaItem lesson(int id, int type, String name, boolean hasLrc) {
        String file = server.url() + "/files/9101/" + id + (type == 2 ? ".mp3" : ".mp4");
        String lrc = hasLrc ? server.url() + "/files/9101/" + id + ".lrc" : "";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(20000, 0));
        return new MediaItem(id, 9101, type, id, name, file, lrc, hasLrc ? 1 : 0, 20000, 100L, 0, 4, 0, 0, 0, 0, 0, String.valueOf(id),
                "", 0L, -1, -1, -1, "", "", 0, 0, -1, "b9101", id, "", 0, "", "");
    }

    private MultimediaActivity open(int lessonNo) {
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        MultimediaActivity.start(store, course, book, lessonNo);
        Intent intent = shadowOf(store).getNextStartedActivity();
        MultimediaActivity activity = Robolectric.buildActivity(MultimediaActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return activity;
    }

    // 等后台线程（歌词、下载）的结果回到主线程
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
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
        ImageView cover = activity.findViewById(R.id.iv_multimedia_cover);
        assertNotNull(cover.getDrawable());
        assertEquals(1f, cover.getAlpha(), 0f);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(activity)).getState());
        assertEquals("00:20", ((TextView) activity.findViewById(R.id.tv_multimedia_duration)).getText().toString());
    }

    @Test
    public void lyricLineClickSeeksPlayerToItsTime() throws Exception {
        MultimediaActivity activity = open(0);
        RecyclerView lrc = activity.findViewById(R.id.rv_multimedia_lrc);
        waitFor(() -> lrc.getChildCount() > 2);

        assertEquals("床前明月光", ((TextView) lrc.getChildAt(1)).getText().toString());
        lrc.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4500, player(activity).getCurrentPosition());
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
    public void unpaidCourseKeepsLessonsBeyondTrialShut() throws Exception {
        book.charge = 1;
        course.lastIndex = 0;
        MultimediaActivity activity = open(0);
        RecyclerView list = activity.findViewById(R.id.rv_multimedia_playlist);

        // 试听范围外的课时点了不播，下载进度也不记
        list.getChildAt(1).performClick();
        assertEquals("静夜思", activity.getCurrentMedia().name);
        for (int lessonNo = 0; lessonNo < 2; lessonNo++) {
            Intent progress = new Intent("lesson_download_update_progress");
            progress.putExtra("KEY_PARAM_COURSE_ID", 9101);
            progress.putExtra("KEY_PARAM_LESSON_NO", lessonNo);
            progress.putExtra("KEY_PARAM_LESSON_PROGRESS", 40);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(progress);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("下载中 40%", ((TextView) list.getChildAt(0).findViewById(R.id.tv_lesson_state)).getText().toString());
        assertEquals("下载", ((TextView) list.getChildAt(1).findViewById(R.id.tv_lesson_state)).getText().toString());
    }

    @Test
    public void videoLessonShowsVideoWithItsToolbar() throws Exception {
        MultimediaActivity activity = open(2);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_multimedia_video).getVisibility());
        assertEquals("春晓", ((TextView) activity.findViewById(R.id.tv_video_toolbar_title)).getText().toString());
        assertEquals(0f, activity.findViewById(R.id.iv_multimedia_cover).getAlpha(), 0f);
        assertEquals("已是最后一课", ((TextView) activity.findViewById(R.id.tv_multimedia_next_track)).getText().toString());
    }
}
