package com.bravano.vvportal.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.dialog.ImageFileUtils;
import com.bravano.vvportal.viewer.video.view.EmbedVideoView;

/**
 * 书页链接的全屏视频：有本地文件（KEY_VIDEO_LOCAL_PATH）时播放本地文件，否则播放网络地址（KEY_VIDEO_NTE_PATH），
 * 从 KEY_CURRENT_MEDIA_POSITION 开始，KEY_PLAY_STATE 为 1 时自动播放；准备好之前显示视频首图。
 * 收到同一链接（KEY_LINK_ID）的 pdf_fullscreen_video_pause 时暂停，pdf_fullscreen_video_stop 时关闭。
 */
public class PDFVideoActivity extends BaseActivity {
    private EmbedVideoView videoView;
    private int linkId;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("KEY_LINK_ID", 0) != linkId) return;
            if ("pdf_fullscreen_video_pause".equals(intent.getAction())) {
                videoView.pause();
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewer_activity_pdf_video);
        FrameLayout container = findViewById(R.id.fl_pdf_video);
        ImageView firstImage = findViewById(R.id.iv_pdf_video_first_image);

        Intent intent = getIntent();
        linkId = intent.getIntExtra("KEY_LINK_ID", 0);
        int position = intent.getIntExtra("KEY_CURRENT_MEDIA_POSITION", 0);
        boolean play = intent.getIntExtra("KEY_PLAY_STATE", 1) == 1;
        String imagePath = intent.getStringExtra("KEY_IMAGE_LOCAL_PATH");
        if (ImageFileUtils.fileExists(imagePath)) firstImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));

        videoView = new EmbedVideoView(this);
        container.addView(videoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(mp -> {
            firstImage.setVisibility(View.GONE);
            videoView.seekTo(position);
            if (play) videoView.start();
        });
        String localPath = intent.getStringExtra("KEY_VIDEO_LOCAL_PATH");
        if (ImageFileUtils.fileExists(localPath)) {
            videoView.setVideoPath(localPath);
        } else {
            videoView.setVideoURI(Uri.parse(intent.getStringExtra("KEY_VIDEO_NTE_PATH")));
        }

        IntentFilter filter = new IntentFilter("pdf_fullscreen_video_pause");
        filter.addAction("pdf_fullscreen_video_stop");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        videoView.release();
        super.onDestroy();
    }
}
