package com.bravano.vvportal.promo;

import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.fragment.ScreenFragment;

/**
 * 推广
 */
public class PromoFragment extends ScreenFragment {

    public static PromoFragment newInstance() {
        return new PromoFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.screen_promo);
    }

    @Override
    protected void bindContent(View root) {
    }
}
