package com.bravano.vvportal.microlib.favorite;

import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.fragment.ScreenFragment;

/**
 * 我的收藏
 */
public class FavoriteFragment extends ScreenFragment {

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.my_favorites);
    }

    @Override
    protected void bindContent(View root) {
    }
}
