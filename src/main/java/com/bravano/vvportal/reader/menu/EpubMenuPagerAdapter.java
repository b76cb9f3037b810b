package com.bravano.vvportal.reader.menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.PageAdapter;
import com.bravano.vvportal.epubx.activity.state.EpubState;

/**
 * EPUB 菜单的三页：目录、书签、笔记
 */
public class EpubMenuPagerAdapter extends PageAdapter {
    private final EpubState epubState;

    public EpubMenuPagerAdapter(FragmentManager fm, EpubState epubState) {
        super(fm);
        this.epubState = epubState;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ChapterListFragment.newInstance(epubState);
            case 1:
                return BookmarkListFragment.newInstance(epubState);
            default:
                return NoteMenuFragment.newInstance(epubState);
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
