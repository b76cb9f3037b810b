package com.bravano.vvportal.loader;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastUtils;
import com.bravano.vvportal.download.event.DownloadProgressEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaItem;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 课时下载：把课时文件存到课程目录，经 lesson_download_* 本地广播报告进度，下完发 DownloadProgressEvent
 */
public class DownloadDispatcher {
    private static DownloadDispatcher instance;

    public static synchronized DownloadDispatcher getInstance() {
        if (instance == null) instance = new DownloadDispatcher();
        return instance;
    }

    // 课时文件：<files>/course/<课程 id>/<课时 id>
    public static File getLessonFile(int courseId, MediaItem lesson) {
        return new File(BaseApplication.instance.getFilesDir(), "course/" + courseId + "/" + lesson.groupId);
    }

    // 本应用没有“仅 Wi-Fi 下载”的设置，调用方传 false
    public void dispatch(int courseId, BookDetail item, MediaItem lesson, DownloadQueue data, boolean isOnlyWifiAllowed) {
        int lessonNo = lesson.sortIndex;
        send("lesson_download_start", courseId, lessonNo, 0);
        BaseApplication.instance.executor.execute(() -> {
            File file = getLessonFile(courseId, lesson);
            File part = new File(file.getPath() + ".part");
            try {
                file.getParentFile().mkdirs();
                URLConnection conn = new URL(lesson.code).openConnection();
                int total = conn.getContentLength();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int done = 0;
                    int percent = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0 && done < total && PlayerUtils.calcPercent(done, total, 100) != percent) {
                            percent = PlayerUtils.calcPercent(done, total, 100);
                            send("lesson_download_update_progress", courseId, lessonNo, percent);
                        }
                    }
                }
                if (!part.renameTo(file)) throw new IOException("cannot rename " + part);
                EventBus.getDefault().post(new DownloadProgressEvent(courseId, -1, lessonNo, false));
            } catch (IOException e) {
                ErrorLogger.log(e);
                part.delete();
                send("lesson_download_error", courseId, lessonNo, 0);
            }
        });
    }

    private static void send(String action, int courseId, int lessonNo, int progress) {
        Intent intent = new Intent(action);
        intent.putExtra("KEY_PARAM_COURSE_ID", courseId);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonNo);
        intent.putExtra("KEY_PARAM_LESSON_PROGRESS", progress);
        BroadcastUtils.sendLocalBroadcast(intent);
    }
}
