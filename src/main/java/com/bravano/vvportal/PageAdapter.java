package com.bravano.vvportal;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 菜单对话框中 ViewPager 的页面适配器基类（见 PagerBaseFragment.setupPager）
 */
public abstract class PageAdapter extends FragmentPagerAdapter {

    public PageAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
}
