package com.bravano.vvportal.multimedia;

import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;

import java.util.List;

/**
 * 课时表查找：课时序号即 MediaItem.sortIndex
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
}
