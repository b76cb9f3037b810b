/*
 * Feeds a RecyclerView with text news rows for one channel: updateNews replaces the row list and
 * remembers the channel, and each bound holder gets that channel, its ClassroomInfo and its
 * position, while the listener given at construction goes to every holder it creates.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.ItemActionListener;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.recyclerview.viewholder.BannerNewsItemHolder;

import java.util.ArrayList;

public class BannerNewsAdapter extends RecyclerView.Adapter<BannerNewsItemHolder> {
    private final LayoutInflater inflater;
    private final ItemActionListener newsListener;

    private ArrayList<ClassroomInfo> newsItems;

    private Channel currentCategory;

    public BannerNewsAdapter(Context context, LayoutDimens dimens, ItemActionListener newsListener) {
        inflater = LayoutInflater.from(context);
        this.newsListener = newsListener;

        // data
        newsItems = new ArrayList<>();
    }

    /**
     * The call is ignored when the channel is null, has no series, or the list is null, and the
     * old rows stay. A non-null empty list clears every row, so after updateNews(c, emptyList)
     * getItemCount returns 0.
     */
    public void updateNews(Channel c, ArrayList<ClassroomInfo> newsList) {
        if (c == null || c.series.isEmpty() || newsList == null) {
            return;
        }

        currentCategory = c;

        newsItems.clear();

        if (!newsList.isEmpty()) {
            newsItems.addAll(newsList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BannerNewsItemHolder holder, int position) {
        ClassroomInfo classroomInfo = newsItems.get(position);
        // Every row shares the one channel from the latest accepted update.
        holder.bind(currentCategory, classroomInfo, position);
    }

    @Override
    public int getItemCount() {
        return newsItems.size();
    }

    @Override
    public BannerNewsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_news_v2_text, parent, false);
        return new BannerNewsItemHolder(view, newsListener);
    }
}
