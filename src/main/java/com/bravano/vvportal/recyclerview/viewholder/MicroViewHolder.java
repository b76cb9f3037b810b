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
 * 图标入口：系列图标与名称，一行 4 个（大）或 5 个（大、小）
 */
public class MicroViewHolder extends RecyclerView.ViewHolder {
    private final NetworkImageView ivIcon;
    private final TextView tvTitle;
    private final int displayMode;
    private Series series;

    public MicroViewHolder(View itemView, BookActionHandler callback, int displayMode, boolean isMicroList) {
        super(itemView);
        this.displayMode = displayMode;
        ivIcon = itemView.findViewById(R.id.iv_micro);
        tvTitle = itemView.findViewById(R.id.tv_micro);
        itemView.setOnClickListener(v -> {
            if (!DisplayUtils.isFastClick() && series != null) {
                callback.onSeriesClick(series);
            }
        });
    }

    public void bind(int position, Channel category, Series series, String title, LayoutDimens dimens, MicroBookItem microItem) {
        this.series = series;
        ViewGroup.LayoutParams params = ivIcon.getLayoutParams();
        params.width = params.height = displayMode == 4 ? dimens.microSizeBig4 : displayMode == 5 ? dimens.microSizeBig5 : dimens.microSizeSmall5;
        TextViewUtils.setTextIfValid(tvTitle, title);
        if (series != null) {
            ImageLoader2.loadCover(ivIcon, ImageLoader2.getCoverUrl(series), series.type);
        }
    }
}
