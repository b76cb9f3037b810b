package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 栏目标题条：频道名与系列名，推荐栏目时频道名加粗
 */
public class ChannelTitleBar extends LinearLayout {
    private final TextView tvChannel;
    private final TextView tvSeries;

    public ChannelTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvChannel = new TextView(context);
        tvSeries = new TextView(context);
        addView(tvChannel);
        addView(tvSeries);
    }

    public void setTitles(String channelTitle, String seriesTitle, boolean isRecommend) {
        setTitle(tvChannel, channelTitle);
        setTitle(tvSeries, seriesTitle);
        tvChannel.getPaint().setFakeBoldText(isRecommend);
    }

    private static void setTitle(TextView tv, String title) {
        tv.setText(title);
        tv.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }
}
