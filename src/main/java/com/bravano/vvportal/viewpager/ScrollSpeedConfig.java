package com.bravano.vvportal.viewpager;

import android.view.animation.Interpolator;

/**
 * ViewPager 翻页的减速曲线
 */
public class ScrollSpeedConfig implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return 1 - (1 - t) * (1 - t);
    }
}
