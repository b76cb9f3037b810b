/*
 * Keeps per-segment download progress and state on MediaItem objects and refreshes the playlist
 * fragment or lesson adapter row that shows each segment. Each update finds the media by segment
 * index with PlaylistUtils, changes progress or state, then looks up the row position and notifies
 * only that row when the position is non-negative. States 2 and 5 are never overwritten by
 * progress updates, while direct state updates replace any state. The class also formats durations
 * and attaches the video toolbar fragment under the same tag it later searches for.
 */
package com.bravano.vvportal.loader;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.multimedia.PlaylistUtils;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.multimedia.playlist.PlaylistFragment;
import com.bravano.vvportal.multimedia.video.VideoToolbarFragment;
import com.bravano.vvportal.adapter.lesson.LessonAdapter;

import java.util.List;

public class PlayerUtils {

    /**
     * Uses float division, so calcPercent(30, 120, 100) gives 0.25 × 100 = 25. A duration of 0
     * gives Integer.MAX_VALUE for a positive buffPosition, and 0 when buffPosition is also 0,
     * because NaN rounds to 0.
     */
    public static int calcPercent(int buffPosition, int duration, int scale) {
        float percent = (float) buffPosition * 1.0f / duration;
        return Math.round(percent * scale);
    }

    /**
     * 查找视频工具条
     */
    public static VideoToolbarFragment findVideoToolbar(FragmentManager fm) {
        return (VideoToolbarFragment) fm.findFragmentByTag("FRAG_VIDEO_TOOLBAR");
    }

    public static void updateDownloadProgress(int segIndex, int percent, BookDetail item, DownloadQueue data, PlaylistFragment frag) {
        MediaItem media = PlaylistUtils.findMedia(data.lessons, segIndex);

        if (media == null) return;

        // Without full access, a segment past lastIndex is updated only when its group id is
        // listed in item.groupIds.
        if (!BookAccess.hasFullAccess(item)) {
            if (segIndex > data.lastIndex && !item.groupIds.contains(String.valueOf(media.groupId))) return;
        }

        int state = media.state;
        if (state == 2 || state == 5) return;

        media.progress = percent;

        // Any progress below 100 moves the item into state 1. At 100 the state is left unchanged
        // here.
        if (percent < 100 && state != 1) {
            media.state = 1;
        }

        if (frag != null) {
            int position = PlaylistUtils.findPosition(frag.getLessonList(), segIndex);
            if (position >= 0) {
                frag.notifyLessonChanged(position);
            }
        }
    }

    public static void updateDownloadProgressIfNeeded(int segIndex, int percent, BookDetail item, LessonAdapter adapter) {

        // This check uses item.maxIndex and runs before the media lookup, unlike
        // updateDownloadProgress.
        if (!BookAccess.hasFullAccess(item)) {
            if (segIndex > item.maxIndex) return;
        }

        MediaItem media = PlaylistUtils.findMedia(item.mediaList, segIndex);

        if (media == null) return;

        int state = media.state;
        if (state == 2 || state == 5) return;

        media.progress = percent;

        if (percent < 100 && state != 1) {
            media.state = 1;
        }

        if (adapter != null) {
            int position = PlaylistUtils.findPosition(adapter.items, segIndex);
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    public static void updateDownloadProgressView(int segIndex, int state, BookDetail item, LessonAdapter adapter) {
        MediaItem media = PlaylistUtils.findMedia(item.mediaList, segIndex);

        if (media == null) return;

        media.state = state;

        if (adapter != null) {
            int position = PlaylistUtils.findPosition(adapter.items, segIndex);
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Unlike the other updates, the fragment row is still notified when no media matches the
     * index.
     */
    public static void updateDownloadState(int segIndex, int state, DownloadQueue data, PlaylistFragment frag) {
        MediaItem media = PlaylistUtils.findMedia(data.lessons, segIndex);
        if (media != null) {
            media.state = state;
        }

        if (frag != null) {
            int position = PlaylistUtils.findPosition(frag.getLessonList(), segIndex);
            if (position >= 0) {
                frag.notifyLessonChanged(position);
            }
        }
    }

    public static void dispatchDownloadRequest(int courseId, BookDetail item, MediaItem lesson, DownloadQueue data, boolean isOnlyWifiAllowed) {
        DownloadDispatcher.getInstance().dispatch(courseId, item, lesson, data, isOnlyWifiAllowed);
    }

    /**
     * Converts milliseconds to whole seconds, so 125000 shows "02:05". Minutes are padded only
     * below 10, so 6000 seconds shows "100:00".
     */
    public static void showDuration(TextView tvDuration, int duration) {
        formatAndShowTime(tvDuration, duration / 1000);
    }

    public static void addVideoToolbar(FragmentTransaction ft, Fragment fragment) {
        // Uses the tag that findVideoToolbar looks up. commitAllowingStateLoss lets the commit run
        // even after state has been saved.
        ft.add(R.id.frag_container_video_toolbar, fragment, "FRAG_VIDEO_TOOLBAR");
        ft.commitAllowingStateLoss();
    }

    private static void formatAndShowTime(TextView tvDuration, int durationSeconds) {

        int min = durationSeconds / 60, sec = durationSeconds % 60;

        String minutes = (min < 10 ? "0" : "") + min;
        String seconds = sec < 10 ? "0" + sec : "" + sec;

        String duration = minutes + ":" + seconds;
        tvDuration.setText(duration);
    }

    /**
     * With isNeedMerge every item becomes state 2. Without it, items in state 3 or 0 are skipped.
     * A null list still triggers the adapter refresh.
     */
    public static void resetDownloadStates(List<MediaItem> list, RecyclerView.Adapter adapter, boolean isNeedMerge) {
        if (list != null) {
            for (MediaItem item : list) {
                if (!isNeedMerge) {
                    if (item.state == 3 || item.state == 0) continue;
                }
                item.state = 2;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
