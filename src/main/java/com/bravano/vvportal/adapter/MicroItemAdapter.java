/*
 * Shows a row of micro-course cards, built either from MicroBookItem entries or from Series
 * entries depending on a flag set at construction. Each card is paired with the title at the same
 * position. Every row uses one layout, and each bind hands the holder its position, the channel,
 * the layout dimensions and whichever item and title were read, leaving the other item null.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.recyclerview.viewholder.MicroViewHolder;

import java.util.ArrayList;

public class MicroItemAdapter extends RecyclerView.Adapter<MicroViewHolder> {
    private int displayMode;
    private final LayoutDimens dimens;
    private final BookActionHandler callback;
    private final boolean isMicroList;
    private LayoutInflater inflater;
    private ArrayList<Series> items;
    private ArrayList<MicroBookItem> microItems;
    private Channel category;
    private ArrayList<String> titles;

    public MicroItemAdapter(Context context, Channel category, ArrayList<Series> items, ArrayList<MicroBookItem> microItems, boolean isMicroList, ArrayList<String> titles, BookActionHandler callback, LayoutDimens dimens, int displayMode) {
        this.displayMode = displayMode;
        this.dimens = dimens;
        this.category = category;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.isMicroList = isMicroList;

        // When the chosen item list is null, titles is also replaced by an empty list, so a given
        // titles list is used only together with a non-null item list.
        if (isMicroList) {
            if (microItems == null) {
                this.microItems = new ArrayList<>();
                this.titles = new ArrayList<>();
            } else {
                this.microItems = microItems;
                this.titles = titles;
            }
        } else {
            if (items == null) {
                this.items = new ArrayList<>();
                this.titles = new ArrayList<>();
            } else {
                this.items = items;
                this.titles = titles;
            }
        }
    }

    @Override
    public void onBindViewHolder(MicroViewHolder holder, int position) {
        MicroBookItem microItem = null;
        String title = null;
        Series series = null;

        if (isMicroList) {
            // A position beyond the item list skips binding, and the holder keeps whatever content
            // it showed before.
            if (position >= microItems.size()) {
                return;
            }
            // Any failure while reading, such as a titles list that is null or shorter than the
            // items, is printed and leaves the unread value null. bind still runs, so a row can
            // show its item with a null title.
            try {
                microItem = microItems.get(position);
                title = titles.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.bind(position, category, series, title, dimens, microItem);
        } else {
            if (position >= items.size()) {
                return;
            }
            try {
                series = items.get(position);
                title = titles.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.bind(position, category, series, title, dimens, microItem);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows only the item list, so titles never adds or removes rows.
        return isMicroList ? microItems.size() : items.size();
    }

    @Override
    public MicroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_micro_item, parent, false);
        return new MicroViewHolder(view, callback, displayMode, isMicroList);
    }
}
