package com.bravano.vvportal.multimedia;

import android.content.Context;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;

import java.util.List;

/**
 * 课时表查找：课时序号即 MediaItem.sortIndex；剩余时长的文字
 */
public class PlaylistUtils {

    public static int indexOfLesson(List<MediaItem> lessons, int lessonNo) {
        for (int i = 0; i < lessons.size(); i++) {
            if (lessons.get(i).sortIndex == lessonNo) return i;
        }
        return -1;
    }

    public static MediaItem findMedia(List<MediaItem> lessons, int lessonNo) {
        int index = indexOfLesson(lessons, lessonNo);
        return index == -1 ? null : lessons.get(index);
    }

    // 课时在播放列表中的行号
    public static int findPosition(List<MediaLayoutInfo> rows, int lessonNo) {
        for (int i = 0; i < rows.size(); i++) {
            MediaItem item = rows.get(i).item;
            if (item != null && item.sortIndex == lessonNo) return i;
        }
        return -1;
    }

    // 剩余秒数：一天以上为“d天h小时”，否则“h小时m分”
    public static String formatTime(long seconds, Context context) {
        long hours = seconds / 3600;
        if (hours >= 24) {
            return context.getString(R.string.time_days_hours, hours / 24, hours % 24);
        }
        return context.getString(R.string.time_hours_minutes, hours, seconds % 3600 / 60);
    }
}
