package com.bravano.vvportal.viewer.menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.PageAdapter;

/**
 * 阅读页菜单的三页：目录、缩略图、书签
 */
public class MenuPagerAdapter extends PageAdapter {

    public MenuPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return MenuListFragment.newInstance();
            case 1:
                return MenuThumbnailFragment.newInstance();
            default:
                return BookmarkMenuFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
