package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.listener.BookListener;
import com.bravano.vvportal.listener.SeriesListener;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.bean.SearchResultItem;
import com.bravano.vvportal.microlib.event.MicroSearchEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索：打开时列出热门搜索词（72910）和最近的搜索；提交或点一个词后按关键字搜索（72962），
 * 结果（MicroSearchEvent）逐页列出，点结果打开该书
 */
public class SearchFragment extends ScreenFragment {
    private static final int PAGE_SIZE = 10;
    private SeriesListener seriesListener;
    private EditText etKey;
    private String keyword;
    private int page;
    // 为空时列表显示的是搜索词
    private List<SearchResultItem> results;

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
        etKey = root.findViewById(R.id.et_search_key);
        etKey.setText(getArguments().getString("KEY_SEARCH_KEY"));
        etKey.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                search(v.getText().toString());
                return true;
            }
            return false;
        });
        lvItems.setOnItemClickListener((parent, view, position, id) -> {
            if (results == null) {
                String word = (String) parent.getItemAtPosition(position);
                etKey.setText(word);
                search(word);
            } else if (position < results.size()) {
                openResult(results.get(position));
            } else {
                requestPage(page + 1);
            }
        });
        EventBus.getDefault().register(this);
        showRecentSearches();
        // 取服务器的热门搜索词，存库后和最近的搜索一起显示
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.fetchKeywords(new ApiCallback() {
                    @Override
                    public void onSuccess(String body, Map<String, String> params) {
                        try {
                            ApiResponseParser.parseKeywords(BookDbManager.getInstance().openDatabase(), body);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        } finally {
                            BookDbManager.getInstance().closeDatabase();
                        }
                        root.post(() -> {
                            if (isAdded() && results == null) showRecentSearches();
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.log(e);
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    // 热门搜索词在前，其后是最近的搜索
    private void showRecentSearches() {
        ArrayList<String> words = new ArrayList<>();
        try {
            DbConnection db = BookDbManager.getInstance().openDatabase();
            ArrayList<String> hot = ContentDao.getInstance().loadSearchKeywords(db);
            if (hot != null) words.addAll(hot);
            ArrayList<String> recent = ContentDao.getInstance().loadRecentSearches(db);
            if (recent != null) {
                for (String word : recent) {
                    if (!words.contains(word)) words.add(word);
                }
            }
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        setItems(words);
    }

    // 记下关键字，从第一页搜起
    private void search(String text) {
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            ContentDao.getInstance().saveSearchWord(db, text);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        keyword = text;
        results = new ArrayList<>();
        tvInfo.setText("");
        setItems(new ArrayList<>());
        requestPage(1);
    }

    private void requestPage(int pageNum) {
        String text = keyword;
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.search(text, pageNum, PAGE_SIZE, new ApiCallback() {
                    @Override
                    public void onSuccess(String body, Map<String, String> params) {
                        ApiResponseParser.searchMicroLib(body, AppConfig.companyId, BaseApplication.instance.appConfig.appIdentifier, "", text, String.valueOf(pageNum));
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.log(e);
                        EventBus.getDefault().post(new MicroSearchEvent(false, 0, "", text));
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    // 搜索结果（解析在后台，type 为页码）：本次关键字的才显示；还有下一页时末尾是“加载更多”
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchResult(MicroSearchEvent event) {
        if (results == null || !event.keyword.equals(keyword)) {
            return;
        }
        if (!event.success) {
            tvInfo.setText(R.string.search_fail);
            return;
        }
        page = Integer.parseInt(event.type);
        results.addAll(event.items);
        List<String> names = new ArrayList<>();
        for (SearchResultItem item : results) {
            names.add(item.bookName);
        }
        if (page < event.totalPage) names.add(getString(R.string.search_more));
        setItems(names);
        tvInfo.setText(results.isEmpty() ? getString(R.string.search_none, keyword) : "");
    }

    // 搜索结果是书城的图书：打开其详情
    private void openResult(SearchResultItem item) {
        BookItem book;
        try {
            book = ContentDao.getInstance().loadBookById(BookDbManager.getInstance().openDatabase(), DbConnectionManager.getInstance().openDatabase(), item.id);
        } finally {
            BookDbManager.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
        if (book != null) ((BookListener) requireActivity()).onBookClick(book);
    }
}
