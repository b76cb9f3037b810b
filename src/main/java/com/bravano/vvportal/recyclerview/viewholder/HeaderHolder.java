package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.model.BookItem;

import java.util.ArrayList;

/**
 * 书架的头部：封面图与已拥有图书的数量，点击交给 Listener
 */
public class HeaderHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void onHeaderClick();
    }

    private final ImageView ivCover;
    private final TextView tvCount;
    private Listener listener;

    public HeaderHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_cover);
        tvCount = itemView.findViewById(R.id.tv_count);
        itemView.setOnClickListener(v -> {
            if (listener != null) listener.onHeaderClick();
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bind(ArrayList<BookItem> books) {
        tvCount.setText(itemView.getContext().getString(R.string.shelf_book_count, books.size()));
    }

    // enabled 为 false 时封面不可点
    public void setCoverBitmap(Bitmap bitmap, boolean enabled) {
        ivCover.setImageBitmap(bitmap);
        itemView.setEnabled(enabled);
    }
}
