package com.bravano.vvportal.listener;

/**
 * 播放列表的操作回调
 */
public interface PlaylistListener {
    void onPlaylistBack();

    // 点击列表中的课时，lessonNo 为课时序号
    void onLessonClick(int lessonNo);
}
