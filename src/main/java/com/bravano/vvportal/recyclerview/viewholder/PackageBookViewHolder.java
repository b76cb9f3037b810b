package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.dialog.DisplayUtils;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;

/**
 * 套装里的一本书：按套装格子的尺寸显示封面与书名
 */
public class PackageBookViewHolder extends RecyclerView.ViewHolder {
    private final NetworkImageView ivCover;
    private final TextView tvName;
    private BookItem book;

    public PackageBookViewHolder(View itemView, Activity activity, float itemHeight, float itemWidth, Series cover, BookActionHandler callback) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_package_book);
        tvName = itemView.findViewById(R.id.tv_package_book);
        ViewGroup.LayoutParams params = ivCover.getLayoutParams();
        params.width = (int) itemWidth;
        params.height = (int) itemHeight;
        itemView.setOnClickListener(v -> {
            if (!DisplayUtils.isFastClick() && book != null) {
                callback.onBookClick(book);
            }
        });
    }

    public void bind(int position, BookItem book) {
        this.book = book;
        TextViewUtils.setTextIfValid(tvName, BookSetUtils2.getDisplayTitle(book));
        ImageLoader2.loadCover(ivCover, ImageLoader2.getCoverUrl(book), book.type);
    }
}
