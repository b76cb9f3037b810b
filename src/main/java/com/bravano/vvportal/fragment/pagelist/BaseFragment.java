package com.bravano.vvportal.fragment.pagelist;

import android.os.Bundle;

/**
 * 首页列表页的基类：记住列表看到的位置，页面重建后滚回去一次，之后回到顶部
 */
public class BaseFragment extends com.bravano.vvportal.BaseFragment {
    private static final String KEY_LAST_POSITION = "KEY_LAST_POSITION";

    // 重建后需要滚回原位置
    protected boolean restoreScroll;
    private int restorePosition;
    private int lastPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restorePosition = savedInstanceState.getInt(KEY_LAST_POSITION);
            restoreScroll = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAST_POSITION, lastPosition);
    }

    protected void onScrollPositionChanged(int position) {
        lastPosition = position;
    }

    protected int getRestorePosition() {
        int position = restorePosition;
        restorePosition = 0;
        restoreScroll = false;
        return position;
    }
}
