package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;

import cn.syvevik.awBs2e4.R;

/**
 * 切换书城（isYun：云书城）
 */
public class ToggleFragment extends ScreenFragment {

    public static ToggleFragment newInstance(boolean isYun) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_IS_YUN", isYun);
        ToggleFragment fragment = new ToggleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.screen_toggle);
    }

    @Override
    protected void bindContent(View root) {
    }
}
