package com.bravano.vvportal.callback.multimedia;

import android.graphics.Bitmap;

/**
 * 播放页封面：由 MultimediaActivity 通知封面页刷新
 */
public interface CoverCallback {
    void showCover();

    void hideCover();

    void setCoverBitmap(Bitmap coverBmp);

    void setCoverResource(int resId);

    void showTrackInfo(String bookName, String nowPlaying, String nextPlaying);
}
