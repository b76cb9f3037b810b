package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.dialog.DisplayUtils;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.listener.FilterListener;
import com.bravano.vvportal.model.BookItem;

/**
 * 滑动卡片：封面、书名，非紧凑时显示简介
 */
public class SliderItemViewHolder extends RecyclerView.ViewHolder {
    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final TextView tvIntro;
    private FilterListener filterListener;
    private BookItem book;

    public SliderItemViewHolder(View itemView, LayoutDimens dimens) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_slider);
        tvName = itemView.findViewById(R.id.tv_slider_name);
        tvIntro = itemView.findViewById(R.id.tv_slider_intro);
        ViewGroup.LayoutParams params = ivCover.getLayoutParams();
        params.width = dimens.sliderWidth;
        params.height = dimens.sliderHeight;
        itemView.setOnClickListener(v -> {
            if (!DisplayUtils.isFastClick() && filterListener != null && book != null) {
                filterListener.onSliderClick(book);
            }
        });
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public void bind(BookItem book, boolean isCompact) {
        this.book = book;
        TextViewUtils.setTextIfValid(tvName, BookSetUtils2.getDisplayTitle(book));
        TextViewUtils.setTextIfValid(tvIntro, book.intro);
        tvIntro.setVisibility(isCompact ? View.GONE : View.VISIBLE);
        ImageLoader2.loadCover(ivCover, ImageLoader2.getCoverUrl(book), book.type);
    }
}
