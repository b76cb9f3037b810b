package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.dialog.DisplayUtils;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.listener.ChannelCallback;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.Channel;

/**
 * 分类宫格：分类图片与名称
 */
public class CategoryImgViewHolder extends RecyclerView.ViewHolder {
    private final ImageView ivCategory;
    private final TextView tvName;
    private BookGroup group;
    private Channel channel;

    public CategoryImgViewHolder(View itemView, LayoutDimens dimens, ChannelCallback callback) {
        super(itemView);
        ivCategory = itemView.findViewById(R.id.iv_category);
        tvName = itemView.findViewById(R.id.tv_category_name);
        itemView.setOnClickListener(v -> {
            if (!DisplayUtils.isFastClick() && group != null) {
                callback.onCategoryImageClick(group, channel);
            }
        });
    }

    public void bind(int position, BookGroup group, Channel channel) {
        this.group = group;
        this.channel = channel;
        TextViewUtils.setTextIfValid(tvName, group.name);
        ImageLoader2.loadImage(ivCategory, ivCategory, group.coverPhone);
    }
}
