package com.bravano.vvportal.fragment.pagelist;

import android.os.Bundle;

/**
 * 首页列表页的基类：记住列表滚动到的位置，页面重建后滚回去
 */
public class BaseFragment extends com.bravano.vvportal.BaseFragment {
    private static final String KEY_RESTORE_POSITION = "KEY_RESTORE_POSITION";

    // 重建后需要滚回原位置
    protected boolean restoreScroll;
    private int restorePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restorePosition = savedInstanceState.getInt(KEY_RESTORE_POSITION);
            restoreScroll = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_RESTORE_POSITION, restorePosition);
    }

    protected void onScrollPositionChanged(int position) {
        restorePosition = position;
    }

    // 取出要滚回的位置，之后不再自动滚动
    protected int getRestorePosition() {
        restoreScroll = false;
        return restorePosition;
    }
}
