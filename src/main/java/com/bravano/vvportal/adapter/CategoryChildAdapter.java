/*
 * Feeds a RecyclerView with the children of one BookGroup, one row per child, inflating
 * holder_category_child for each row and handing every holder the same listener. The group's
 * children list sets both the row count and the order.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.app.R;

import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.recyclerview.viewholder.CategoryChildHolder;

public class CategoryChildAdapter extends RecyclerView.Adapter<CategoryChildHolder> {
    private final BookGroup category;
    private final LayoutInflater inflater;
    private CategoryChildHolder.Listener listener;

    public CategoryChildAdapter(Context context, BookGroup bookGroup, CategoryChildHolder.Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.category = bookGroup;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CategoryChildHolder categoryItemHolder, int i) {
        // Position i indexes children directly, so it stays within the size getItemCount reports.
        categoryItemHolder.bind(i, this.category.children.get(i));
    }

    @Override
    public int getItemCount() {
        return this.category.children.size();
    }

    @Override
    public CategoryChildHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false leaves the inflated view unattached, so the RecyclerView can attach it
        // itself.
        return new CategoryChildHolder(this.inflater.inflate(R.layout.holder_category_child, viewGroup, false), this.listener);
    }
}
