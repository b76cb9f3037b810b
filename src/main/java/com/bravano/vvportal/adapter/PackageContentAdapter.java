/*
 * Supplies a RecyclerView with one row per book. Each row inflates a package-content layout, and
 * its holder gets the activity, fixed item sizes, one shared series cover and an action handler.
 * Binding then hands the holder the book at each position.
 */
package com.bravano.vvportal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.recyclerview.viewholder.PackageBookViewHolder;

import java.util.ArrayList;

public class PackageContentAdapter extends RecyclerView.Adapter<PackageBookViewHolder> {
    private ArrayList<BookItem> items;
    private Activity activity;
    private final float itemWidth;
    private final float itemHeight;
    private final Series cover;
    private final LayoutInflater inflater;
    private BookActionHandler callback;

    public PackageContentAdapter(Activity activity, ArrayList<BookItem> itemArrayList, float itemWidth, float itemHeight, Series cover, BookActionHandler callback) {
        this.activity = activity;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.cover = cover;
        this.callback = callback;
        this.inflater = LayoutInflater.from(activity);

        // A null list becomes an empty one, so getItemCount returns 0. A non-null list is kept as
        // given, not copied.
        if (itemArrayList == null) {
            items = new ArrayList<>();
        } else {
            this.items = itemArrayList;
        }

    }

    @Override
    public void onBindViewHolder(PackageBookViewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PackageBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false resolves the layout's params while leaving
        // the RecyclerView to attach the view itself.
        View view = inflater.inflate(R.layout.item_package_content_book, parent, false);
        // Every holder shares the same sizes, cover and callback; only the bound book differs.
        return new PackageBookViewHolder(view, activity, itemHeight, itemWidth, cover, callback);
    }
}
