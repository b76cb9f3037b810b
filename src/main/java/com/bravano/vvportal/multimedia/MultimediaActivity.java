package com.bravano.vvportal.multimedia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.callback.multimedia.CoverCallback;
import com.bravano.vvportal.event.MediaBookLoadedEvent;
import com.bravano.vvportal.device.DeviceUtils;
import com.bravano.vvportal.dialog.DisplayUtils;
import com.bravano.vvportal.listener.PlaylistListener;
import com.bravano.vvportal.loader.BookAccess;
import com.bravano.vvportal.loader.BookDetailWorker;
import com.bravano.vvportal.loader.DownloadDispatcher;
import com.bravano.vvportal.loader.PlayerUtils;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookDetailModel;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.cover.CoverFragment;
import com.bravano.vvportal.multimedia.lrc.LrcData;
import com.bravano.vvportal.multimedia.lrc.LrcFragment;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.multimedia.playlist.PlaylistFragment;
import com.bravano.vvportal.multimedia.video.VideoToolbarFragment;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 音视频播放页：封面、歌词、课时列表，用 MediaPlayer 播放课程的课时
 */
public class MultimediaActivity extends BaseActivity implements PlaylistListener {
    private static final String KEY_BOOK_ID = "KEY_BOOK_ID";
    private static final String KEY_BOOK_IDENTIFIER = "KEY_BOOK_IDENTIFIER";
    private static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
    private static final String KEY_COMPANY_IDENTIFIER = "KEY_COMPANY_IDENTIFIER";
    private static final String KEY_LESSON_NO = "KEY_LESSON_NO";
    private static final String KEY_LESSON_ID = "KEY_LESSON_ID";

    public int bookId;
    private DownloadQueue course;
    private BookItem bookItem;
    private MediaItem currentMedia;
    private LrcData lrcData;
    private Bitmap coverBitmap;
    private CoverCallback coverCallback;

    private MediaPlayer player;
    private boolean prepared;
    private View videoFrame;
    private TextView positionText;
    private TextView durationText;
    private LrcFragment lrcFragment;
    private PlaylistFragment playlistFragment;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            showPosition();
            handler.postDelayed(this, 500);
        }
    };

    /**
     * 打开课程的播放页，取回课时表后从课时序号 lessonNo 开始播放
     */
    public static void start(Context context, BookItem book, int lessonNo) {
        start(context, book, lessonNo, -1);
    }

    // lessonId 不为 -1 时（扫码）从课时 id 为 lessonId 的课时开始播放
    public static void start(Context context, BookItem book, int lessonNo, int lessonId) {
        Intent intent = new Intent(context, MultimediaActivity.class);
        intent.putExtra(KEY_LESSON_ID, lessonId);
        intent.putExtra(KEY_BOOK_ID, book.id);
        intent.putExtra(KEY_BOOK_IDENTIFIER, book.identifier);
        intent.putExtra(KEY_COMPANY_ID, book.companyId);
        intent.putExtra(KEY_COMPANY_IDENTIFIER, book.companyIdentifier);
        intent.putExtra(KEY_LESSON_NO, lessonNo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getIntExtra(KEY_BOOK_ID, -1);
        setContentView(R.layout.activity_multimedia);
        videoFrame = findViewById(R.id.fl_multimedia_video);
        positionText = findViewById(R.id.tv_multimedia_position);
        durationText = findViewById(R.id.tv_multimedia_duration);

        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            PlayerUtils.showDuration(durationText, mp.getDuration());
            handler.post(positionTicker);
        });
        player.setOnCompletionListener(mp -> playLesson(currentMedia.sortIndex + 1));
        ((SurfaceView) findViewById(R.id.sv_multimedia_video)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                player.setDisplay(null);
            }
        });

        // 重建时保留下来的课时列表
        playlistFragment = (PlaylistFragment) getSupportFragmentManager().findFragmentById(R.id.frag_container_playlist);
        if (playlistFragment != null) playlistFragment.setPlaylistListener(this);
        EventBus.getDefault().register(this);
        requestCourse();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        player.release();
        super.onDestroy();
    }

    // 取课程详情：应答经 BookDetailWorker 解析、存库，再以 MediaBookLoadedEvent 送回
    private void requestCourse() {
        Intent intent = getIntent();
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.requestBook(false, intent.getIntExtra(KEY_COMPANY_ID, -1), intent.getStringExtra(KEY_COMPANY_IDENTIFIER),
                        intent.getStringExtra(KEY_BOOK_IDENTIFIER), bookId, null, new ApiCallback() {
                            @Override
                            public void onSuccess(String body, Map<String, String> params) {
                                BookDetailWorker.postMediaBookLoaded(body, null);
                            }

                            @Override
                            public void onError(Throwable e) {
                                EventBus.getDefault().post(new MediaBookLoadedEvent(null, null));
                            }
                        });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaBookLoaded(MediaBookLoadedEvent event) {
        BookDetailModel model = event.model;
        if (model == null || model.book == null || model.queue == null) {
            Toast.makeText(this, R.string.sts_media_load_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (model.book.id != bookId) return;
        bookItem = model.book;
        course = model.queue;
        // 课时按顺序号正序编号，sortIndex 即课时序号
        MediaItem.sortItems(course.lessons, 1, false);

        FragmentManager fm = getSupportFragmentManager();
        int lessonNo = getIntent().getIntExtra(KEY_LESSON_NO, 0);
        for (MediaItem lesson : course.lessons) {
            if (lesson.groupId == getIntent().getIntExtra(KEY_LESSON_ID, -1)) lessonNo = lesson.sortIndex;
        }
        if (playlistFragment == null) {
            playlistFragment = PlaylistFragment.newInstance(course, bookItem, lessonNo, true);
            playlistFragment.setPlaylistListener(this);
            fm.beginTransaction()
                    .add(R.id.frag_container_cover, CoverFragment.newInstance())
                    .add(R.id.frag_container_lrc, LrcFragment.newInstance())
                    .add(R.id.frag_container_playlist, playlistFragment)
                    .commitNow();
        } else {
            playlistFragment.refresh(bookItem, course);
        }
        lrcFragment = (LrcFragment) fm.findFragmentById(R.id.frag_container_lrc);
        loadCover();
        playLesson(lessonNo);
    }

    private void loadCover() {
        String cover = bookItem.cover;
        if (TextUtils.isEmpty(cover)) return;
        BaseApplication.instance.executor.execute(() -> {
            try (InputStream in = new URL(cover).openStream()) {
                Bitmap bmp = BitmapFactory.decodeStream(in);
                runOnUiThread(() -> {
                    coverBitmap = bmp;
                    refreshCover();
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    private void loadLrc(MediaItem media) {
        BaseApplication.instance.executor.execute(() -> {
            try (InputStream in = new URL(media.url).openStream()) {
                LrcData data = LrcData.parse(bookId, media.groupId, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                runOnUiThread(() -> {
                    if (media != currentMedia || lrcFragment.getView() == null) return;
                    lrcData = data;
                    lrcFragment.updateViewState();
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    /**
     * 播放课时序号为 lessonNo 的课时；未购买的课程只能播放试听范围内的课时
     */
    private void playLesson(int lessonNo) {
        MediaItem media = PlaylistUtils.findMedia(course.lessons, lessonNo);
        if (media == null) return;
        if (!BookAccess.hasFullAccess(bookItem) && lessonNo > course.lastIndex && !bookItem.groupIds.contains(String.valueOf(media.groupId))) {
            Toast.makeText(this, R.string.sts_media_locked, Toast.LENGTH_SHORT).show();
            return;
        }
        currentMedia = media;
        lrcData = null;
        prepared = false;
        handler.removeCallbacks(positionTicker);
        player.reset();
        try {
            player.setDataSource(getPlayUrl(media));
            player.prepareAsync();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        boolean isVideo = media.isVideo();
        videoFrame.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        if (isVideo && PlayerUtils.findVideoToolbar(fm) == null) {
            PlayerUtils.addVideoToolbar(fm.beginTransaction(), new VideoToolbarFragment());
        }
        if (coverCallback != null) {
            if (isVideo) coverCallback.hideCover();
            else coverCallback.showCover();
        }
        refreshCover();
        refreshTrackInfo();

        lrcFragment.clearLrc();
        lrcFragment.resetIndex();
        lrcFragment.updateViewState();
        if (media.hasSubtitle()) loadLrc(media);
        playlistFragment.scrollToLesson(lessonNo);
    }

    // 已下载的课时播本地文件；加密课时走 m3u8，其余直接播课时文件地址
    private String getPlayUrl(MediaItem media) throws Exception {
        File file = DownloadDispatcher.getLessonFile(bookId, media);
        if (file.exists()) return file.getPath();
        if (media.mediaType == 1) return MediaItem.getMediaM3u8Url(media.type, bookId, bookItem.identifier, media.groupId);
        return media.code;
    }

    private void showPosition() {
        int position = player.getCurrentPosition();
        PlayerUtils.showDuration(positionText, position);
        int index = lrcData == null ? -1 : lrcData.indexAt(position);
        if (index >= 0) lrcFragment.setCurrentIndex(index);
    }

    public BookItem getBookItem() {
        return bookItem;
    }

    public LrcData getLrcData() {
        return lrcData;
    }

    public MediaItem getCurrentMedia() {
        return currentMedia;
    }

    public void setCoverCallback(CoverCallback coverCallback) {
        this.coverCallback = coverCallback;
    }

    // 歌词行点击：跳到该行的时间
    public void seekTo(int time) {
        if (!prepared) return;
        player.seekTo(time);
        showPosition();
    }

    public void refreshCover() {
        if (coverCallback == null) return;
        if (coverBitmap != null) coverCallback.setCoverBitmap(coverBitmap);
        else coverCallback.setCoverResource(R.drawable.bg_multimedia_cover);
    }

    public void refreshTrackInfo() {
        if (currentMedia == null) return;
        MediaItem next = PlaylistUtils.findMedia(course.lessons, currentMedia.sortIndex + 1);
        if (coverCallback != null) {
            coverCallback.showTrackInfo(course.name, currentMedia.name, next == null ? null : next.name);
        }
        VideoToolbarFragment toolbar = PlayerUtils.findVideoToolbar(getSupportFragmentManager());
        if (toolbar != null) toolbar.setTitle(currentMedia.name);
    }

    @Override
    public void onPlaylistBack() {
        finish();
    }

    @Override
    public void onLessonClick(int lessonNo) {
        playLesson(lessonNo);
    }

    @Override
    public boolean isReaderActivity() {
        return true;
    }

    // 平板上播放页可随设备旋转
    public boolean canRotate() {
        return DeviceUtils.isTablet();
    }

    // 恢复为随设备旋转
    public void resetOrientation() {
        DisplayUtils.setUnspecifiedOrientation(this);
    }
}
