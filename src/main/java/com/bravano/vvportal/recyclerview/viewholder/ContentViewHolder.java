package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.dialog.DisplayUtils;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Channel;

/**
 * 图书格子：封面（大图或小图）、书名、音视频角标、价格，点击打开详情
 */
public class ContentViewHolder extends RecyclerView.ViewHolder {
    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final ImageView ivFlag;
    private final TextView tvPrice;
    private final TextView tvOriginalPrice;
    private final boolean isBigImg;
    private final LayoutDimens dimens;
    private BookItem book;

    public ContentViewHolder(View itemView, Activity activity, boolean isBigImg, boolean isBigSmallList, int displayMode, LayoutDimens dimens, BookActionHandler callback, int size) {
        super(itemView);
        this.isBigImg = isBigImg;
        this.dimens = dimens;
        ivCover = itemView.findViewById(R.id.iv_cover);
        tvName = itemView.findViewById(R.id.tv_name);
        ivFlag = itemView.findViewById(R.id.iv_book_flag);
        tvPrice = itemView.findViewById(R.id.tv_price);
        tvOriginalPrice = itemView.findViewById(R.id.tv_original_price);
        itemView.setOnClickListener(v -> {
            if (!DisplayUtils.isFastClick() && book != null) {
                callback.onBookClick(book);
            }
        });
    }

    /**
     * @param sameShape 整行封面同为方形时按方形排版
     */
    public void bind(int position, BookItem book, Boolean sameShape, Channel category) {
        this.book = book;
        TextViewUtils.setTextIfValid(tvName, BookSetUtils2.getDisplayTitle(book));
        ViewGroup.LayoutParams params = ivCover.getLayoutParams();
        params.width = isBigImg ? dimens.bigImgWidth : dimens.smallImgWidth;
        params.height = Boolean.TRUE.equals(sameShape) && BookSetUtils.isSquareCover(book.type) ? params.width
                : isBigImg ? dimens.bigImgHeight : dimens.smallImgHeight;
        ImageLoader2.loadCover(ivCover, ImageLoader2.getCoverUrl(book), book.type);
        BookSetUtils2.setBookFlag(ivFlag, book.isMediaBook() ? 3 : 0);
        BookSetUtils2.setBuyButtons(book, tvOriginalPrice, tvPrice);
    }
}
