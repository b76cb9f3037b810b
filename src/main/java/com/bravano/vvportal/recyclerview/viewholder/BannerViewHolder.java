package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.dialog.DisplayUtils;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Series;

/**
 * 横幅：系列封面与标题，点击打开系列
 */
public class BannerViewHolder extends RecyclerView.ViewHolder {
    private final NetworkImageView ivBanner;
    private final TextView tvTitle;
    private final boolean showTitle;
    private final BookActionHandler callback;
    private Series series;

    public BannerViewHolder(View itemView, boolean showTitle, BookActionHandler callback, LayoutDimens dimens, int columnCount, boolean isSingleChannel) {
        super(itemView);
        this.showTitle = showTitle;
        this.callback = callback;
        ivBanner = itemView.findViewById(R.id.iv_banner);
        tvTitle = itemView.findViewById(R.id.tv_banner_title);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = dimens.normalBannerWidth / Math.max(columnCount, 1);
        itemView.setOnClickListener(v -> {
            if (!DisplayUtils.isFastClick() && this.series != null) {
                this.callback.onSeriesClick(this.series);
            }
        });
    }

    public void bind(int position, Channel category, Series series, String title, MicroBookItem channelItem) {
        this.series = series;
        tvTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        TextViewUtils.setTextIfValid(tvTitle, title);
        if (series != null) {
            ImageLoader2.loadCover(ivBanner, ImageLoader2.getCoverUrl(series), series.type);
        }
    }
}
