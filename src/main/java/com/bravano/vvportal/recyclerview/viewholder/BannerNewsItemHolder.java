package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.dialog.DisplayUtils;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.listener.ItemActionListener;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ClassroomInfo;

/**
 * 资讯：一行标题与来源，点击打开
 */
public class BannerNewsItemHolder extends RecyclerView.ViewHolder {
    private final TextView tvTitle;
    private final TextView tvFrom;
    private ClassroomInfo info;

    public BannerNewsItemHolder(View itemView, ItemActionListener listener) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_news_title);
        tvFrom = itemView.findViewById(R.id.tv_news_from);
        itemView.setOnClickListener(v -> {
            if (!DisplayUtils.isFastClick() && info != null) {
                listener.onJournalClick(info);
            }
        });
    }

    public void bind(Channel channel, ClassroomInfo info, int position) {
        this.info = info;
        TextViewUtils.setTextIfValid(tvTitle, info.title);
        TextViewUtils.setTextIfValid(tvFrom, info.webFrom);
    }
}
