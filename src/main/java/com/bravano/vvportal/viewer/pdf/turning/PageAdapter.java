package com.bravano.vvportal.viewer.pdf.turning;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * 左右翻页的页面：翻页器每个位置一个 ViewerPageFragment
 */
public class PageAdapter extends FragmentStatePagerAdapter {
    private int count;

    public PageAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        return ViewerPageFragment.newInstance(position);
    }
}
