/*
 * Lists a channel's content in one of three modes fixed at construction. Channel mode shows
 * BookGroup entries as image-grid, list or placeholder rows, chosen by the app-wide category type.
 * Single-channel mode shows MicroBookItem banners, and any other case shows Series banners. Only
 * the list for the active mode is set, and the others stay null, so getItemCount, binding and
 * holder creation all branch on the same two flags. Banner rows take their title from the titles
 * list at the same position.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.listener.CategoryListener;
import com.bravano.vvportal.listener.ChannelCallback;
import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.recyclerview.viewholder.BannerViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.CategoryImgViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.CategoryListViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.NoneViewHolder;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When true, categoryItems is the only data source, and the banner lists and titles stay null.
     */
    private final boolean isChannelMode;
    private final boolean isSingleChannel;
    private final boolean showTitle;
    private final BookActionHandler callback;
    private final ChannelCallback channelCallback;
    private final CategoryListener categoryListener;
    private final LayoutDimens dimens;
    private final LayoutInflater inflater;
    private int columnCount;

    private Channel category;
    private ArrayList<Series> normalItems;
    private ArrayList<BookGroup> categoryItems;
    private ArrayList<String> titles;
    private ArrayList<MicroBookItem> channelItems;

    public ChannelAdapter(Context context, Channel category, ArrayList<Series> items, ArrayList<String> titles, ArrayList<BookGroup> categoryItems, ArrayList<MicroBookItem> channelItems, boolean isSingleChannel, BookActionHandler callback, ChannelCallback channelCallback, CategoryListener categoryListener, boolean showTitle, boolean isChannelMode, LayoutDimens dimens, int columnCount) {
        this.columnCount = columnCount;
        this.category = category;
        this.dimens = dimens;
        this.callback = callback;
        this.channelCallback = channelCallback;
        this.categoryListener = categoryListener;
        this.showTitle = showTitle;
        this.isChannelMode = isChannelMode;
        inflater = LayoutInflater.from(context);
        this.isSingleChannel = isSingleChannel;
        // A null list from the caller becomes an empty list, but only for the active mode, so
        // later code can read that list without a null check. A non-null list is kept by
        // reference.
        if (isChannelMode) {
            if (categoryItems == null) {
                this.categoryItems = new ArrayList<>();
            } else {
                this.categoryItems = categoryItems;
            }
        } else {
            if (isSingleChannel) {
                if (channelItems == null) {
                    this.channelItems = new ArrayList<>();
                } else {
                    this.channelItems = channelItems;
                }
            } else {
                if (items == null) {
                    this.normalItems = new ArrayList<>();
                } else {
                    this.normalItems = items;
                }
            }

            // Only banner rows use titles, so they are set up only outside channel mode.
            if (titles == null) {
                this.titles = new ArrayList<>();
            } else {
                this.titles = titles;
            }
        }
    }

    @Override
    public int getItemCount() {
        int size;
        // Counts only the list of the active mode; the null checks cover the lists left unset for
        // the other modes.
        if (isChannelMode) {
            size = categoryItems == null ? 0 : categoryItems.size();
        } else {
            if (isSingleChannel) {
                size = channelItems == null ? 0 : channelItems.size();
            } else {
                size = normalItems == null ? 0 : normalItems.size();
            }
        }
        return size;
    }



    @Override
    public int getItemViewType(int position) {
        int itemViewType;

        if (isChannelMode) {
            if (categoryItems == null || categoryItems.isEmpty()) {
                itemViewType = -1;
            } else {
                // Every row in channel mode gets the same type, read from the app configuration on
                // each call. Changing categoryType therefore moves all rows between the grid, list
                // and placeholder layouts handled in onCreateViewHolder.
                itemViewType = BaseApplication.instance.appConfig.categoryType;
            }
        } else {
            // Outside channel mode the type is not used, because onCreateViewHolder always builds
            // a banner there.
            itemViewType = -1;
        }

        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            Series serialGroup = null;
            String title;
            MicroBookItem channelItem = null;
            // Single-channel rows pass a MicroBookItem and a null Series, and other banner rows do
            // the reverse, so exactly one of the two is non-null in each bind call.
            if (isSingleChannel) {
                if (channelItems == null || titles == null) {
                    return;
                }
                channelItem = channelItems.get(position);
                // titles must hold at least as many entries as the item list, or get throws for
                // the missing position.
                title = titles.get(position);
            } else {
                if (normalItems == null || titles == null) {
                    return;
                }
                serialGroup = normalItems.get(position);
                title = titles.get(position);
            }

            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.bind(position, category, serialGroup, title, channelItem);
        } else if (holder instanceof CategoryImgViewHolder) {
            // The grid and list holders both read the BookGroup at this position; only the grid
            // holder is also given the position.
            if (categoryItems != null) {
                BookGroup bookGroup = categoryItems.get(position);
                CategoryImgViewHolder imgViewHolder = (CategoryImgViewHolder) holder;
                imgViewHolder.bind(position, bookGroup, category);
            }
        } else if (holder instanceof CategoryListViewHolder) {
            if (categoryItems != null) {
                BookGroup bookGroup = categoryItems.get(position);
                CategoryListViewHolder listViewHolder = (CategoryListViewHolder) holder;
                listViewHolder.bind(bookGroup, category);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (isChannelMode) {
            // 2: image grid, 1: list, anything else: empty placeholder
            if (viewType == 2) {
                View view = inflater.inflate(R.layout.holder_category_img, parent, false);
                holder = new CategoryImgViewHolder(view, dimens, channelCallback);
            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.holder_category_list, parent, false);
                holder = new CategoryListViewHolder(view, inflater, categoryListener);
            } else {
                View view = inflater.inflate(R.layout.holder_channel_none, parent, false);
                holder = new NoneViewHolder(view);
            }
        } else {
            // Every non-channel row uses one banner layout, and columnCount and the single-channel
            // flag are handed to the holder.
            View view = inflater.inflate(R.layout.item_normal_banner, parent, false);
            holder = new BannerViewHolder(view, showTitle, callback, dimens, columnCount, isSingleChannel);
        }
        return holder;
    }
}
