package com.bravano.vvportal.pdf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.viewer.turning.ReaderToolbarFragment;

/**
 * 阅读页的工具栏：书名、页码、目录菜单、书签、退出，试读时的登录或购买
 */
public class BookToolbarFragment extends ReaderToolbarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_fragment_toolbar, container, false);
        BookActivity bookActivity = (BookActivity) activity;
        viewerState = bookActivity.readerPage;
        toolbarListener = bookActivity;
        restoreRequestTag(savedInstanceState);
        bindViews(v);
        initListeners();
        bookNameView.setText(viewerState.book.name);
        restoreToolbarState();
        return v;
    }

    @Override
    public void onClick(View v) {
        handleButtonClick(v);
    }

    @Override
    protected void onFooterMenuClicked() {
        ((BookActivity) activity).showMenu();
    }

    // 目录菜单打开时工具栏不自动隐藏
    @Override
    protected boolean isHoldingToolbar() {
        return getParentFragmentManager().findFragmentByTag(BookActivity.TAG_MENU) != null;
    }

    public void setPageNumber(String text) {
        pageNumberView.setText(text);
    }
}
