package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;

import cn.syvevik.awBs2e4.R;

/**
 * 激活页（首页标题栏进入时为独立页）
 */
public class ActivateFragment extends ScreenFragment {

    public static ActivateFragment newInstance(boolean independent) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_INDEPENDENT", independent);
        ActivateFragment fragment = new ActivateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_activate);
    }

    @Override
    protected void bindContent(View root) {
    }
}
