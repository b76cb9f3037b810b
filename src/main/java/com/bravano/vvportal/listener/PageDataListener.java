package com.bravano.vvportal.listener;

/**
 * 首页列表里轮播（ViewPager）的翻页：记住每个频道翻到的位置，报刊是否到了最后一页
 */
public interface PageDataListener {
    void onJournalPageChanged(int position, boolean lastPage);

    void savePosition(int position, int key);
}
