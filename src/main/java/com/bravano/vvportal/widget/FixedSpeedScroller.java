package com.bravano.vvportal.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 以固定时长翻页的 Scroller：替换 ViewPager 的 mScroller，duration 为 0 时立即切换
 */
public class FixedSpeedScroller extends Scroller {
    public int duration;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
