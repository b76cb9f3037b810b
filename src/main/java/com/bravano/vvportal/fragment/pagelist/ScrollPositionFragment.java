package com.bravano.vvportal.fragment.pagelist;

import com.bravano.vvportal.BaseFragment;

/**
 * 记住列表滚动位置的页面（配合 setRetainInstance 在重建后恢复）
 */
public class ScrollPositionFragment extends BaseFragment {
    private int scrollPosition;

    protected void saveScrollPosition(int position) {
        if (position >= 0) scrollPosition = position;
    }

    protected int getScrollPosition() {
        return scrollPosition;
    }
}
