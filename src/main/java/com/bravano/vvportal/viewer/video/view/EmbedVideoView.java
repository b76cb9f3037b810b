package com.bravano.vvportal.viewer.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * 页面里嵌入的视频播放器：触摸视频区域时通知监听者（显示或隐藏控制条）
 */
public class EmbedVideoView extends VideoView {

    public interface GestureListener {
        void onVideoAreaTouched();
    }

    private GestureListener gestureListener;

    public EmbedVideoView(Context context) {
        super(context);
    }

    public void setGestureListener(GestureListener listener) {
        gestureListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && gestureListener != null) {
            gestureListener.onVideoAreaTouched();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    // 停止播放并释放播放器
    public void release() {
        stopPlayback();
    }
}
