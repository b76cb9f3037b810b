/*
 * Plays a book link's video inline inside a page area, hands its player to a full-screen activity
 * and takes it back on return. setup stores the media id and local video path from the link,
 * builds the layout with an EmbedVideoView underneath the first-frame image and controls, and
 * starts a background lookup of the server file name that yields the image path and URLs. Work
 * done on the executor always comes back through the Handler as a message, so views are only
 * touched on the Handler's thread. playRequested, seekPosition and dataSourceSet carry playback
 * state across pause, stop, the prepared callback and the full-screen round trip. setup must run
 * before the other public methods, since it creates the handler and views that they use.
 */
package com.bravano.vvportal.viewer.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.book.BookSync;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.pdf.PDFVideoActivity;
import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.viewer.book.data.MenuData;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.dialog.BitmapRecycler;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.dialog.ImageFileUtils;
import com.bravano.vvportal.viewer.video.view.EmbedVideoView;

import java.io.File;

public class SmallVideoView extends RelativeLayout implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        Handler.Callback, EmbedVideoView.GestureListener {

    /**
     * Message codes handled in handleMessage; MSG_PLAY_VIDEO and MSG_ZOOM_VIDEO are posted only by
     * loadVideoUrlAsync once the video URL is known.
     */
    private static final int MSG_PLAY_VIDEO = 2;
    private static final int MSG_HIDE_CONTROLLER = 3;
    private static final int MSG_SHOW_FIRST_IMAGE = 4;
    private static final int MSG_ZOOM_VIDEO = 5;

    public RelativeLayout rootLayout;
    private BookActivity activity;
    private Context context;
    private LayoutInflater inflater;

    private MenuData bookSource;
    private LinkItem linkItem;

    private ImageView firstImageView;

    private EmbedVideoView videoView;

    private ImageView centerPlayView;

    private ImageView zoomButton;
    private ImageView playPauseButton;
    private RelativeLayout bottomBar;

    /**
     * True once the user asked to play; loadVideoUrlAsync posts MSG_PLAY_VIDEO and onPrepared
     * starts the video only while it is true.
     */
    private boolean playRequested; // 当前播放状态
    private Handler handler; // 延时加载
    private boolean prepared;

    private boolean doublePage;    // 是否是双页
    private boolean rightPage;     // 当前展示左页 rightPage为false else为true
    private String remoteFileName; // 服务器文件名

    private boolean launchedFullScreen; // 转为全屏
    /**
     * Playback position taken from the video view on pause, save and full screen, then used by
     * seekTo on the next start; reset to 0 on completion.
     */
    public int seekPosition;
    private int mediaId;

    private String imageUrl; // 视频首图Url
    private String imageLocalPath;  // 视频首图本地Path
    private String videoUrl;
    private String videoLocalPath;

    /**
     * Set once a source has been given to the current video view, so later playVideo calls seek
     * and start instead of loading again; stopPlayback clears it.
     */
    private boolean dataSourceSet;
    /**
     * Recorded before decoding so refreshFirstImage can retry while the image file is still
     * absent.
     */
    private boolean firstImageExists;

    private String currentVideoUrl;
    private LinkItemView.LinkListener linkEventListener;

    /**
     * Only the activity and link listener are set here; views, handler and link data wait for
     * setup.
     */
    public SmallVideoView(BookActivity ctx) {
        super(ctx, null);
        activity = ctx;
        setLinkEventListener(ctx);
    }

    private void showFirstImage(Bitmap bitmap) {
        firstImageView.setImageBitmap(bitmap);
    }

    /**
     * Loads the source on the first call and leaves the actual start to onPrepared; later calls
     * seek to seekPosition and start directly. The early return skips both the button update and
     * the play statistic.
     */
    private void playVideo(String path, boolean networkVideo) {
        if (videoView == null) return;

        if (!TextUtils.isEmpty(path) && !dataSourceSet) {
            // set data source
            currentVideoUrl = path;
            if (networkVideo) {
                // The global flag is what stopOnlineVideo checks before stopping this player.
                BaseApplication.instance.onlineVideoStarted = true;
                // When this check returns true, playback is stopped and no URI is given to the
                // view.
                if (ApiRequests.checkNetworkQuietly()) {
                    stopPlayback();
                    return;
                }
                videoView.setVideoURI(Uri.parse(currentVideoUrl));
            } else {
                videoView.setVideoPath(path);
            }
            dataSourceSet = true;
        } else {
            videoView.seekTo(seekPosition);
            videoView.start();
        }
        updatePlayButton(false);
        StatisticLogger.logMediaPlay(bookSource.bookId, bookSource.book.companyId, linkItem.linkNo, bookSource.bookType, mediaId, 1);
    }

    /**
     * True shows the play icon and "play" description (video is paused or stopped); false shows
     * the pause icon.
     */
    private void updatePlayButton(boolean isPauseOption) {
        int res = isPauseOption ? R.mipmap.viewer_btn_video_play : R.mipmap.viewer_btn_video_pause;
        playPauseButton.setImageResource(res);
        playPauseButton.setContentDescription(getResources().getString(isPauseOption ? R.string.viewer_video_play : R.string.viewer_video_pause));
    }

    // 获取视频文件Url和目标文件
    private void loadVideoUrlAsync(final int msg) {
        // Runs off the main thread; computeFilePaths fills videoUrl, and the message brings
        // control back to the handler, where MSG_PLAY_VIDEO plays the network URL and
        // MSG_ZOOM_VIDEO opens full screen.
        BaseApplication.instance.executor.execute(() -> {
            DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
            try {
                remoteFileName = BookSync.getInstance().queryMediaFileName(session, bookSource.bookId, mediaId);
                if (!TextUtils.isEmpty(remoteFileName)) {

                    computeFilePaths();
                    // A play request may have been cancelled while the query ran, so play is
                    // posted only if still requested; zoom is posted regardless.
                    if (playRequested || msg == MSG_ZOOM_VIDEO) handler.sendMessage(handler.obtainMessage(msg));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                // Each openDatabase is paired with closeDatabase here, including when the query
                // throws.
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    private void getFirstImageUrlAndShow() {
        BaseApplication.instance.executor.execute(() -> {
            DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
            try {
                // Reuses a name found earlier by loadVideoUrlAsync to skip the query.
                if (TextUtils.isEmpty(remoteFileName)) {
                    remoteFileName = BookSync.getInstance().queryMediaFileName(session, bookSource.bookId, mediaId);
                }

                if (!TextUtils.isEmpty(remoteFileName)) {
                    computeFilePaths();

                    float pageWidth = bookSource.pageWidth;
                    float pageHeight = bookSource.pageHeight;

                    // A left page of a double spread gets half the page width: with pageWidth 1200
                    // and widthRatio 0.5, the decode target width is 600 × 0.5 = 300 pixels.
                    if (doublePage && !rightPage) {
                        pageWidth = bookSource.pageWidth / 2f;
                    }

                    firstImageExists = new File(imageLocalPath).exists();

                    // The bitmap can be null, for example when the image file is absent;
                    // handleMessage ignores a null bitmap.
                    Bitmap bitmap = ImageFileUtils.decodeSampledFile(imageLocalPath, (int) (linkItem.widthRatio * pageWidth), (int) (linkItem.heightRatio * pageHeight));

                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_FIRST_IMAGE, bitmap));

                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    private void createVideoView() {
        videoView = new EmbedVideoView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);
        // Index 0 puts the video below the first image, center play button and bottom bar, which
        // are drawn over it.
        rootLayout.addView(videoView, 0);
    }

    private void inflateViews() {
        inflater = LayoutInflater.from(context);
        // Inflated without a parent; setupViews adds rootLayout to this view.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.viewer_layout_small_video, null);

        createVideoView();

        firstImageView = rootLayout.findViewById(R.id.iv_video_first_image);

        centerPlayView = rootLayout.findViewById(R.id.vi_video_center_play);
        zoomButton = rootLayout.findViewById(R.id.iv_video_zoom_button);
        bottomBar = rootLayout.findViewById(R.id.ll_video_bottom_bar);
        playPauseButton = rootLayout.findViewById(R.id.iv_video_play_pause_button);
    }

    private void attachListeners() {
        if (videoView == null) return;
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setGestureListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_small_video_layout:
                toggleBottomBar();
                break;
            case R.id.vi_video_center_play:
                // The link listener is told of the tap before playback starts.
                linkEventListener.onLinkTap(linkItem);
                startPlayback(); // 启动播放
                break;
            case R.id.iv_video_play_pause_button:
                showVideoControls();
                if (videoView != null) {
                    // Toggles on the player's actual state, not on playRequested.
                    if (videoView.isPlaying()) pauseVideo();
                    else startPlayback();
                }
                break;
            case R.id.iv_video_zoom_button:
                onZoomClicked();
                break;
        }
    }

    private void onZoomClicked() {
        // When the URL is not known yet, full screen opens later from MSG_ZOOM_VIDEO after the
        // background lookup.
        linkEventListener.onLinkRecycled(linkItem);
        if (TextUtils.isEmpty(videoUrl)) loadVideoUrlAsync(MSG_ZOOM_VIDEO);
        else openFullScreen();
    }

    private void hideBottomBar() {
        if (bottomBar.getVisibility() == VISIBLE) {
            bottomBar.setVisibility(INVISIBLE);
            // Dropping the pending hide message keeps a stale timer from acting on the bar later.
            handler.removeMessages(MSG_HIDE_CONTROLLER);
        }
    }

    public void releaseImage() {
        // 1.停止所有的消息
        handler.removeCallbacksAndMessages(null);

        // 2.回收Bitmap
        BitmapRecycler.recycleImageView(firstImageView);
    }

    private void stopPlayback() {
        activity.setVideoPlayState(1);
        updatePlayButton(true);
        // Clearing dataSourceSet makes the next playVideo give the source to the view again
        // instead of resuming.
        dataSourceSet = false;
        playRequested = false;
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    private void detachListeners() {
        if (videoView == null) return;
        videoView.setOnCompletionListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnPreparedListener(null);
        videoView.setGestureListener(null);
    }

    private void computeFilePaths() {
        // Swaps the extension for .jpg: "clip.mp4" gives "clip.jpg", "a.b.mp4" gives "a.b.jpg",
        // and a name with no dot gets ".jpg" appended. Both URLs are baseUrl plus "/" plus the
        // name.
        int dot = remoteFileName.lastIndexOf(".");
        String imageName = (dot < 0 ? remoteFileName : remoteFileName.substring(0, dot)) + ".jpg";
        imageLocalPath = BookFileHelper.getBookFile(bookSource.bookId, imageName).getAbsolutePath();
        imageUrl = BaseApplication.instance.appConfig.baseUrl + "/" + imageName;
        videoUrl = BaseApplication.instance.appConfig.baseUrl + "/" + remoteFileName;
    }

    private void setupViews() {
        Resources resources = context.getResources();
        // attachListeners returns at once if the video view is null.
        attachListeners();
        rootLayout.setBackgroundColor(resources.getColor(R.color.viewer_video_background));
        centerPlayView.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        zoomButton.setVisibility(VISIBLE);
        zoomButton.setOnClickListener(this);
        bottomBar.setOnClickListener(this); // 点击套用空方法, 用于回收点击事件
        rootLayout.setOnClickListener(this);
        bottomBar.setVisibility(INVISIBLE);
        addView(rootLayout);
    }

    /**
     * Showing restarts a 3-second auto-hide; hiding leaves any pending message, which
     * handleMessage ignores once the bar is invisible.
     */
    private void toggleBottomBar() {
        if (bottomBar.getVisibility() == VISIBLE) {
            bottomBar.setVisibility(INVISIBLE);
        } else {
            bottomBar.setVisibility(VISIBLE);
            handler.removeMessages(MSG_HIDE_CONTROLLER);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_CONTROLLER), 3000);
        }
    }

    /**
     * Takes back the player the activity kept during full screen. A playState of 1 means playing,
     * matching KEY_PLAY_STATE in openFullScreen, and the activity is told 2 for playing, 1
     * otherwise.
     */
    public void resume(int playState, int seekPosition, boolean showBottomBar) {
        videoView = activity.getSharedVideoView();
        if (videoView != null) {
            playRequested = playState == 1;
            activity.setVideoPlayState(playRequested ? 2 : 1);
            // With playback on or a saved position, the first image and center button would cover
            // the resumed video, so they are hidden.
            if (playRequested || seekPosition > 0) {
                firstImageView.setVisibility(INVISIBLE);
                centerPlayView.setVisibility(INVISIBLE);
            }

            this.seekPosition = seekPosition;
            rootLayout.addView(videoView, 0);
            attachListeners();

            if (showBottomBar) {
                showBottomBar();
            } else {
                hideBottomBar();
            }
        }
        // Cleared even when no shared player came back, so stopOnlineVideo acts on this view
        // again.
        launchedFullScreen = false;
    }

    public void setup(Context context, MenuData readerPage, LinkItem linkItemParam, boolean doublePage, boolean rightPage) {
        this.context = context;
        linkItem = linkItemParam;
        try {
            // Link type 3 reads the media fields; every other type reads the action media fields.
            if (linkItemParam.linkType == 3) {
                mediaId = TextUtils.isEmpty(linkItemParam.mediaId) ? 0 : Integer.parseInt(linkItemParam.mediaId);
                videoLocalPath = linkItemParam.mediaPath;
            } else {
                mediaId = TextUtils.isEmpty(linkItemParam.actionMediaId) ? 0 : Integer.parseInt(linkItemParam.actionMediaId);
                videoLocalPath = linkItemParam.actionMediaPath;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A non-numeric id gives 0; videoLocalPath then keeps its previous value because its
            // assignment comes after the parse.
            mediaId = 0;
        }

        this.doublePage = doublePage;
        this.rightPage = rightPage;
        bookSource = readerPage;

        // The handler uses the calling thread's looper, so setup must run on the UI thread; it
        // must also exist before getFirstImageUrlAndShow posts to it.
        handler = new Handler(this);

        inflateViews();
        setupViews();
        getFirstImageUrlAndShow();
    }

    public void detachVideo() {
        if (videoView != null) {
            detachListeners();
            if (videoView.getParent() != null) rootLayout.removeView(videoView);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PLAY_VIDEO:
                // Drops any duplicate play requests queued behind this one.
                handler.removeMessages(MSG_PLAY_VIDEO);
                // Only posted when the local file was missing, so the network URL is used.
                playVideo(videoUrl, true);
                break;
            case MSG_ZOOM_VIDEO:
                // ZOOM
                handler.removeMessages(MSG_ZOOM_VIDEO);
                openFullScreen();
                break;
            case MSG_SHOW_FIRST_IMAGE:
                Bitmap firstBitmap = (Bitmap) msg.obj;
                if (firstBitmap != null) {
                    showFirstImage(firstBitmap);
                }
                break;
            case MSG_HIDE_CONTROLLER:
                handler.removeMessages(MSG_HIDE_CONTROLLER);

                if (bottomBar.getVisibility() == VISIBLE) toggleBottomBar();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (videoView == null) return;
        // saveProgress reads the position only after this flag is set.
        prepared = true;

        updatePlayButton(!playRequested);

        if (playRequested) {
            firstImageView.setVisibility(INVISIBLE);
            centerPlayView.setVisibility(INVISIBLE);
            videoView.seekTo(seekPosition);
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayback();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        updatePlayButton(true);
        // The next start begins at 0; playRequested and the activity's play state stay unchanged.
        seekPosition = 0;
    }

    public void setDraggingStatus(boolean dragging) {
        if (videoView != null) {
            // The video is removed from layout while the page is dragged and shown again
            // afterwards.
            videoView.setVisibility(dragging ? View.GONE : View.VISIBLE);
        }
    }

    public void showBottomBar() {
        if (bottomBar.getVisibility() == INVISIBLE) {
            bottomBar.setVisibility(VISIBLE);
            handler.removeMessages(MSG_HIDE_CONTROLLER);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_CONTROLLER), 3000);
        }
    }

    public void showVideoControls() {
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the video view's visibility in step with this view, and pauses when this view is gone.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (videoView != null) videoView.setVisibility(visibility);
        if (View.GONE == visibility) pauseVideo();
    }

    public void startPlayback() {
        if (videoView == null) return;
        activity.setVideoPlayState(2);
        linkEventListener.onLinkPrepared(linkItem);
        // Marks this link's number as the one playing on the page.
        bookSource.playingSerialNo = linkItem.linkNo;

        videoView.setVisibility(VISIBLE);
        playRequested = true;

        // A downloaded file always wins; otherwise the network URL is used, fetched first if not
        // yet known.
        if (!ImageFileUtils.fileExists(videoLocalPath)) {
            if (TextUtils.isEmpty(videoUrl)) loadVideoUrlAsync(MSG_PLAY_VIDEO);
            else playVideo(videoUrl, true);
        } else {
            playVideo(videoLocalPath, false);
        }
    }

    public void stopOnlineVideo() {
        // A player handed to full screen is left alone; openFullScreen sets launchedFullScreen.
        if (BaseApplication.instance.onlineVideoStarted && !launchedFullScreen) {
            pauseVideo();
            stopPlayback();
        }
    }

    public void pauseVideo() {
        if (videoView == null) return;

        // 更改pdf播放状态
        activity.setVideoPlayState(1);

        playRequested = false;

        updatePlayButton(true);

        if (videoView.isPlaying()) {
            videoView.pause();
            int currentPosition = videoView.getCurrentPosition();
            // A position of 0 does not overwrite a saved position.
            if (currentPosition > 0) {
                seekPosition = currentPosition;
            }
        }
    }

    public void refreshFirstImage() {
        if (!firstImageExists) {
            getFirstImageUrlAndShow();
        }
    }

    /**
     * Only resumes a view that has already been given a source.
     */
    public void resumeVideo() {
        if (videoView != null && !TextUtils.isEmpty(currentVideoUrl)) {
            videoView.resume();
        }
    }

    /**
     * Saves the position, then releases the player; it does nothing before onPrepared has run.
     */
    public void saveProgress() {
        if (videoView != null && prepared) {
            int currentPosition = videoView.getCurrentPosition();
            if (currentPosition > 0) {
                this.seekPosition = currentPosition;
            }
            videoView.release();
        }
    }

    public void setLinkEventListener(LinkItemView.LinkListener linkEventListener) {
        this.linkEventListener = linkEventListener;
    }

    public void openFullScreen() {
        if (videoView == null) return;

        // 获取视频进度
        seekPosition = videoView.getCurrentPosition();

        // 交给Activity保存播放器
        activity.setSharedVideoView(videoView);

        // 从View中移除播放器
        rootLayout.removeView(videoView);

        detachListeners();

        Intent intent = new Intent();

        intent.setClass(activity, PDFVideoActivity.class);
        intent.putExtra("KEY_HAS_SUBTITLE", !TextUtils.isEmpty(linkItem.subtitleUrl) ? 1 : 0);
        intent.putExtra("KEY_SUBTITLE_URL", linkItem.subtitleUrl);
        intent.putExtra("KEY_FILE_STATUS", linkItem.fileStatus);
        intent.putExtra("KEY_BOOK_ID", bookSource.bookId);
        // 1 for playing and 2 otherwise; resume reads the same 1 when the player comes back.
        intent.putExtra("KEY_PLAY_STATE", playRequested ? 1 : 2);
        intent.putExtra("KEY_CURRENT_MEDIA_POSITION", seekPosition);
        intent.putExtra("KEY_OFFLINE_READ", bookSource.offlineRead);
        intent.putExtra("KEY_MEDIA_ID", mediaId);
        intent.putExtra("KEY_LINK_ID", linkItem.linkId);
        intent.putExtra("KEY_IMAGE_URL", imageUrl);
        intent.putExtra("KEY_IMAGE_LOCAL_PATH", imageLocalPath);
        intent.putExtra("KEY_VIDEO_LOCAL_PATH", videoLocalPath);
        intent.putExtra("KEY_PDF_VIDEO_ZOOM", true);
        intent.putExtra("KEY_VIDEO_NTE_PATH", videoUrl);
        intent.putExtra("KEY_VIDEO_IS_SET_DATA_SOURCE", dataSourceSet);

        activity.startActivity(intent);

        // With videoView null, the guarded methods above do nothing until resume sets it again.
        videoView = null;
        launchedFullScreen = true;
    }

    @Override
    public void onVideoAreaTouched() {
        toggleBottomBar();
    }
}
