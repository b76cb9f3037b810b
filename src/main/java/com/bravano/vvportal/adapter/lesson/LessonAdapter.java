package com.bravano.vvportal.adapter.lesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.listener.PlaylistListener;
import com.bravano.vvportal.loader.PlayerUtils;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;

import java.util.ArrayList;

/**
 * 课时列表：课时名、正在播放标记、下载状态（点击下载）
 */
public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonHolder> {

    public interface Listener {
        void scrollToNext();
    }

    public final ArrayList<MediaLayoutInfo> items = new ArrayList<>();

    private final LayoutInflater inflater;
    private final PlaylistListener playlistListener;
    private final Listener listener;
    private BookItem lesson;
    private DownloadQueue book;
    private int playingPosition = -1;

    public LessonAdapter(Context context, BookItem lesson, DownloadQueue book, boolean isSmall, PlaylistListener playlistListener, Listener listener) {
        inflater = LayoutInflater.from(context);
        this.playlistListener = playlistListener;
        this.listener = listener;
        setData(lesson, book);
    }

    public void setData(BookItem lesson, DownloadQueue book) {
        if (lesson != null) this.lesson = lesson;
        if (book != null) this.book = book;
        items.clear();
        // 列表重建后课程还没取回时先空着，等 refresh 送来
        if (this.book != null) for (MediaItem item : this.book.lessons) {
            items.add(new MediaLayoutInfo(this.book.id, 0, 0, item.name, 0, items.size(), 2, item.groupId, items.size(), item, ""));
        }
        notifyDataSetChanged();
    }

    public void setPlayingPosition(int position) {
        int last = playingPosition;
        playingPosition = position;
        if (last >= 0) notifyItemChanged(last);
        notifyItemChanged(position);
        listener.scrollToNext();
    }

    @NonNull
    @Override
    public LessonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LessonHolder(inflater.inflate(R.layout.holder_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LessonHolder holder, int position) {
        MediaItem item = items.get(position).item;
        holder.nameText.setText(item.name);
        holder.playingMark.setVisibility(position == playingPosition ? View.VISIBLE : View.INVISIBLE);
        holder.stateText.setText(stateText(item));
        holder.itemView.setOnClickListener(v -> {
            if (playlistListener != null) playlistListener.onLessonClick(item.sortIndex);
        });
        // 未下载、已暂停或出错的课时点击状态开始下载
        holder.stateText.setOnClickListener(item.state == 0 || item.state == 2 || item.state == 5
                ? v -> PlayerUtils.dispatchDownloadRequest(book.id, lesson, item, book, false) : null);
    }

    private String stateText(MediaItem item) {
        switch (item.state) {
            case 1:
                return inflater.getContext().getString(R.string.sts_media_downloading, item.progress);
            case 2:
                return inflater.getContext().getString(R.string.sts_media_paused);
            case 3:
                return inflater.getContext().getString(R.string.sts_media_downloaded);
            case 4:
                return inflater.getContext().getString(R.string.sts_media_waiting);
            case 5:
                return inflater.getContext().getString(R.string.sts_media_failed);
            default:
                return inflater.getContext().getString(R.string.sts_media_download);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class LessonHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView stateText;
        final View playingMark;

        LessonHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_lesson_name);
            stateText = itemView.findViewById(R.id.tv_lesson_state);
            playingMark = itemView.findViewById(R.id.iv_lesson_playing);
        }
    }
}
