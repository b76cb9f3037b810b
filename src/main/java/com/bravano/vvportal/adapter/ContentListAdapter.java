/*
 * Shows a list of books in one of three layouts chosen by two flags fixed at construction. Each
 * book is bound with its position, the shared square-cover flag and the channel. Every holder
 * receives the action handler and dimensions given at construction, and since all rows use the
 * same layout, a single view type is enough.
 */
package com.bravano.vvportal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.ContentViewHolder;

import java.util.ArrayList;

public class ContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<BookItem> items;
    private Activity activity;
    private final boolean isBigImg;
    private final boolean isBigSmallList;
    private final BookActionHandler callback;
    private final LayoutDimens dimens;
    private int displayMode;
    private final LayoutInflater inflater;
    /**
     * This field is public and read at every bind, so a change applies to rows bound afterwards.
     * As a boxed Boolean it can also hold null.
     */
    public Boolean allSquareCovers;
    private final Channel category;

    public ContentListAdapter(Activity activity, ArrayList<BookItem> itemArrayList, boolean isBigSmallList, boolean isBigImg, int displayMode, Boolean allSquareCovers, LayoutDimens dimens, BookActionHandler callback, Channel category) {
        this.displayMode = displayMode;
        this.activity = activity;
        this.isBigSmallList = isBigSmallList;
        this.dimens = dimens;
        this.isBigImg = isBigImg;
        this.callback = callback;
        this.inflater = LayoutInflater.from(activity);
        this.category = category;

        // A null list becomes an empty one. Otherwise the caller's list is used directly, so later
        // changes to it appear once the adapter is notified.
        if (itemArrayList == null) {
            items = new ArrayList<>();
        } else {
            this.items = itemArrayList;
        }
        this.allSquareCovers = allSquareCovers;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookItem book = items.get(position);

        if (holder instanceof ContentViewHolder) {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            contentViewHolder.bind(position, book, allSquareCovers, category);
        } else if (holder instanceof BannerCourseItemHolder) {
            BannerCourseItemHolder contentViewHolder = (BannerCourseItemHolder) holder;
            contentViewHolder.bind(book, position, items.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The big-small list layout wins when both flags are set; otherwise the big-image flag
        // picks between the big and small image layouts.
        if (isBigSmallList) {
            view = inflater.inflate(R.layout.item_big_small_list, parent, false);
        } else if (isBigImg) {
            view = inflater.inflate(R.layout.item_big_img, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_small_img, parent, false);
        }

        // The item count passed here is the size when this holder is created, and holders reused
        // later keep that value.
        return new ContentViewHolder(view, activity, isBigImg, isBigSmallList, displayMode, dimens, callback, items.size());
    }
}
