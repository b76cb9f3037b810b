/*
 * Shows a list of BookItem entries whose own type is the view type: type 10 rows use a banner
 * course holder, and every other type uses a small-image content holder. The adapter keeps the
 * list passed to its constructor rather than a copy, and setItems and appendItems change that list
 * in place. After each change it recomputes whether every item has a square cover and passes that
 * flag to every content row. One non-square item therefore changes how all content rows bind after
 * the refresh.
 */
package com.bravano.vvportal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.app.R;

import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.ContentViewHolder;

import java.util.ArrayList;

public class ShelfCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final boolean isGrid;
    /**
     * Both layout flags are fixed at false in the constructor and passed unchanged to each content
     * holder.
     */
    private final boolean isCompact;
    private final LayoutInflater inflater;
    private ArrayList<BookItem> items;
    private int columnCount;
    private Activity activity;
    private final LayoutDimens dimens;
    private final BookActionHandler bookHandler;
    /**
     * True only when every item passes BookSetUtils.isSquareCover; an empty list counts as true.
     */
    private boolean allSquareCovers;

    public ShelfCourseAdapter(Activity activity, ArrayList<BookItem> newItems, LayoutDimens layoutDimens, int i, BookActionHandler bookActionHandler) {
        this.columnCount = i;
        this.activity = activity;
        this.dimens = layoutDimens;
        this.isGrid = false;
        this.isCompact = false;
        this.bookHandler = bookActionHandler;
        this.inflater = LayoutInflater.from(activity);
        this.allSquareCovers = true;
        // A null list is replaced by a new empty one, so later calls never dereference null.
        if (newItems != null) {
            this.items = newItems;
        } else {
            this.items = new ArrayList<>();
        }
        this.updateAllSquareCovers();
    }

    private void updateAllSquareCovers() {
        this.allSquareCovers = true;

        for (BookItem item : this.items) {
            if (!BookSetUtils.isSquareCover(item.type)) {
                this.allSquareCovers = false;
                break;
            }
        }
    }

    public void appendItems(ArrayList<BookItem> newItems) {
        if (newItems != null && !newItems.isEmpty()) {
            this.items.addAll(newItems);
            this.updateAllSquareCovers();
            this.notifyDataSetChanged();
        }
    }

    public void setItems(ArrayList<BookItem> newItems) {
        // 传入的就是本适配器的列表：先复制，再清空
        if (newItems == this.items) newItems = new ArrayList<>(newItems);
        // A null or empty argument leaves the adapter empty.
        this.items.clear();
        if (newItems != null && !newItems.isEmpty()) {
            this.items.clear();
            this.items.addAll(newItems);
        }
        this.updateAllSquareCovers();
        this.notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
        // An empty list counts as all-square, matching updateAllSquareCovers.
        this.allSquareCovers = true;
        this.notifyDataSetChanged();
    }

    public ArrayList<BookItem> getItems() {
        // Returns the live list, so changes by the caller show up after the next refresh.
        return this.items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // The item's type doubles as the view type, so onCreateViewHolder receives the same value.
        return this.items.get(i).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BookItem bookItem = this.items.get(i);
        if (viewHolder instanceof ContentViewHolder) {
            ((ContentViewHolder) viewHolder).bind(i, bookItem, this.allSquareCovers, null);
        } else if (viewHolder instanceof BannerCourseItemHolder) {
            ((BannerCourseItemHolder) viewHolder).bind(bookItem, i, items.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        // A content holder receives the item count at creation time, so a holder created earlier
        // keeps the count it was built with.
        if (i != 10) {
            viewHolder = new ContentViewHolder(this.inflater.inflate(R.layout.item_small_img, viewGroup, false), this.activity, this.isCompact, this.isGrid, this.columnCount, this.dimens, this.bookHandler, this.items.size());
        } else {
            viewHolder = new BannerCourseItemHolder(this.inflater.inflate(R.layout.item_course, viewGroup, false));
        }
        return viewHolder;
    }
}
