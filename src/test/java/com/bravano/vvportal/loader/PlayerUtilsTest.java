package com.bravano.vvportal.loader;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerUtilsTest {

    @Test
    public void durationShowsMinutesAndSeconds() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        PlayerUtils.showDuration(tv, 5999);
        assertEquals("00:05", tv.getText().toString());
        PlayerUtils.showDuration(tv, 65000);
        assertEquals("01:05", tv.getText().toString());
        // 超过一小时仍按分钟计
        PlayerUtils.showDuration(tv, 3725000);
        assertEquals("62:05", tv.getText().toString());
    }

    // 下载进度按课时序号（sortIndex）找课时，不按它在列表中的位置
    @Test
    public void downloadProgressGoesToTheLessonWithThatNumber() {
        MediaItem[] lessons = new MediaItem[2];
        for (int i = 0; i < 2; i++) {
            lessons[i] = new MediaItem(1, 9101, 1, i + 1, "第" + (i + 1) + "课", "", "", 0, 0, 0L, 0, 0, 0, 0, 0, 0, 1, "", "", 0L,
                    -1, -1, -1, "", "", 0, 0, -1, "", 0, "", 0, "", "");
            lessons[i].sortIndex = i + 1;
        }
        BookItem book = new BookItem(9101, "b9101", 2001, "c2001", "课程", "作者", "", 0, "", 0, 0, "", 12, 1, 0, 0, 1L,
                0L, 0L, 0, 0, 1, 0f, 0, new ArrayList<>(), true, "", "", new ArrayList<>(), 0, -1, 0, 0, 0, -1L, 0, -1);
        book.purchased = true;
        DownloadQueue course = new DownloadQueue(9101, 3, "课程", "", "", "", 0L, 2, 2, 0L, new ArrayList<>(Arrays.asList(lessons)),
                new ArrayList<>(), 0, 0, null, null);
        PlayerUtils.updateDownloadProgress(2, 40, book, course, null);
        assertEquals(0, lessons[0].progress);
        assertEquals(40, lessons[1].progress);
    }
}
