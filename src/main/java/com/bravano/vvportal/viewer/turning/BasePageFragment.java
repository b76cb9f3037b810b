package com.bravano.vvportal.viewer.turning;

import android.content.Context;
import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.pdf.BookActivity;

/**
 * 阅读页里显示书页的 Fragment 的基类：宿主阅读页，书页的背景
 */
public class BasePageFragment extends BaseFragment {
    protected BookActivity viewerActivity;

    @Override
    protected void onContextAttached(Context context) {
        viewerActivity = (BookActivity) getActivity();
    }

    protected void setupBaseViews(View root) {
        root.setBackgroundColor(getResources().getColor(R.color.viewer_background));
    }
}
