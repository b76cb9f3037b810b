/*
 * Shows up to eight book items as slider cards, all built from one layout. setItems copies the
 * given list and works out a single compact flag that every card gets on bind. The filter listener
 * is handed to each holder only when that holder is created, so setListener must be called before
 * holders are built for them to receive it.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.FilterListener;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.recyclerview.viewholder.SliderItemViewHolder;

import java.util.ArrayList;

public class BannerSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<BookItem> items;
    private final LayoutDimens dimens;
    private boolean isCompact;
    private FilterListener listener;
    private LayoutInflater inflater;

    public BannerSliderAdapter(Context context, LayoutDimens dimens) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.dimens = dimens;
        isCompact = true;
    }

    public void setListener(FilterListener listener) {
        // A null argument is ignored, so a listener that has been set cannot be cleared here.
        if (listener != null) this.listener = listener;
    }

    public void setItems(ArrayList<BookItem> list) {
        items.clear();

        if (list != null && !list.isEmpty()) {
            items.addAll(list);
            // The flag is reset before the scan, then cleared by the first item whose intro is not
            // compact. For three items where only the second fails, the loop stops at the second,
            // and all three cards bind as not compact.
            isCompact = true;

            // compact only while every item qualifies
            for (BookItem item : list) {
                if (!BookSetUtils.isCompactInfo(item.intro)) {
                    isCompact = false;
                    break;
                }
            }

            notifyDataSetChanged();
            return;
        }

        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        isCompact = true;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = items.size();
        // Items past the eighth stay in the list but are never bound; ten items give a count of 8.
        if (size >= 8) {
            size = 8;
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SliderItemViewHolder) {
            SliderItemViewHolder holder = (SliderItemViewHolder) viewHolder;
            holder.bind(items.get(position), isCompact);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_banner_slider_item, parent, false);
        SliderItemViewHolder sliderItemViewHolder = new SliderItemViewHolder(view, dimens);
        sliderItemViewHolder.setFilterListener(listener);
        return sliderItemViewHolder;
    }
}
