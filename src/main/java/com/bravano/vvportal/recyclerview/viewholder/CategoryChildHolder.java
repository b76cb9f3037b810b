package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.model.GradeBook;

/**
 * 二级分类：名称与图书数
 */
public class CategoryChildHolder extends RecyclerView.ViewHolder {
    private final TextView tvName;
    private GradeBook child;

    public interface Listener {
        void onChildClick(GradeBook child);
    }

    public CategoryChildHolder(View itemView, Listener listener) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_category_child);
        itemView.setOnClickListener(v -> listener.onChildClick(child));
    }

    public void bind(int position, GradeBook child) {
        this.child = child;
        TextViewUtils.setFormattedText(tvName, R.string.category_child_count, child.name, child.bookCount);
    }
}
