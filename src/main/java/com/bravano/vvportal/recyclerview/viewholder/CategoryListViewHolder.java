package com.bravano.vvportal.recyclerview.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.adapter.CategoryChildAdapter;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.listener.CategoryListener;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.Channel;

/**
 * 分类列表：一级分类名，下面横排其二级分类
 */
public class CategoryListViewHolder extends RecyclerView.ViewHolder {
    private final TextView tvName;
    private final RecyclerView rvChildren;
    private final LayoutInflater inflater;
    private final CategoryListener listener;

    public CategoryListViewHolder(View itemView, LayoutInflater inflater, CategoryListener listener) {
        super(itemView);
        this.inflater = inflater;
        this.listener = listener;
        tvName = itemView.findViewById(R.id.tv_category_name);
        rvChildren = itemView.findViewById(R.id.rv_category_child);
        rvChildren.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void bind(BookGroup group, Channel channel) {
        TextViewUtils.setTextIfValid(tvName, group.name);
        tvName.setOnClickListener(v -> listener.onCategoryClick(group, null));
        rvChildren.setAdapter(new CategoryChildAdapter(inflater.getContext(), group, child -> listener.onCategoryClick(group, child)));
    }
}
