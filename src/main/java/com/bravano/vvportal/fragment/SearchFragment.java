package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.listener.SeriesListener;

/**
 * 搜索：关键字与最近的搜索，提交后记下关键字
 */
public class SearchFragment extends ScreenFragment {
    private SeriesListener seriesListener;

    public static SearchFragment newInstance(String key, long idDate, String tag, int from) {
        Bundle args = new Bundle();
        args.putString("KEY_SEARCH_KEY", key);
        args.putInt("KEY_SEARCH_FROM", from);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SeriesListener seriesListener) {
        this.seriesListener = seriesListener;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_search);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void bindContent(View root) {
        EditText etKey = root.findViewById(R.id.et_search_key);
        etKey.setText(getArguments().getString("KEY_SEARCH_KEY"));
        etKey.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                DbConnection db = BookDbManager.getInstance().openDatabase();
                try {
                    ContentDao.getInstance().saveSearchWord(db, v.getText().toString());
                } finally {
                    BookDbManager.getInstance().closeDatabase();
                }
                showRecentSearches();
                return true;
            }
            return false;
        });
        showRecentSearches();
    }

    private void showRecentSearches() {
        try {
            setItems(ContentDao.getInstance().loadRecentSearches(BookDbManager.getInstance().openDatabase()));
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }
}
