package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.adapter.PageAdapter;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.dao.PageNameDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.dialog.FragmentNavigator;
import com.bravano.vvportal.fragment.pagelist.BasePageFragment;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.personal.PersonalButtonMessage;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.scan.QrScanActivity;

/**
 * 书城的一个页面（首页为页面 1）：标题栏 + 可下拉刷新的频道列表；只含网页的页面下拉时不重取频道
 */
public class PagedFragment extends BasePageFragment {
    private static final String KEY_PAGE_ID = "KEY_PAGE_ID";
    private static final String KEY_WEB_ONLY = "KEY_WEB_ONLY";
    private static final int APP_ID = 1536815751;

    private int pageId;

    public static PagedFragment newInstance(int pageId) {
        return newInstance(pageId, false);
    }

    public static PagedFragment newInstance(int pageId, boolean webOnly) {
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE_ID, pageId);
        args.putBoolean(KEY_WEB_ONLY, webOnly);
        PagedFragment fragment = new PagedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_paged, container, false);
        pageId = getArguments().getInt(KEY_PAGE_ID);
        setPageParams(pageId, getArguments().getBoolean(KEY_WEB_ONLY) ? -2 : 0, APP_ID, -1, -1);
        bindViews(root, R.id.srl_page, R.id.rv_page, R.id.stb_page);
        // 应用信息开了扫码（scan_show_state）时首页标题栏有扫一扫，打开扫码页
        View scan = root.findViewById(R.id.btn_title_scan);
        scan.setVisibility(pageId == BookStoreActivity.HOME_PAGE_ID && AppPrefs.getScanShowState() == 1 ? View.VISIBLE : View.GONE);
        scan.setOnClickListener(v -> startActivity(new Intent(activity, QrScanActivity.class)));
        initPositionCache();
        initRecyclerView();
        setupViews(root);
        // 先显示库里已有的频道，需要时再向服务器请求
        sendRecDataBroadcast(true, false, false);
        refreshPage(true);
        // 标题栏消息按钮的红点：有未读消息时显示；先取一次新消息
        BroadcastHelper.registerReceiver(unreadReceiver, new IntentFilter(MessageFragment.ACTION_UNREAD_CHANGED));
        updateUnreadDot();
        BaseApplication.instance.executor.execute(MessageFragment::fetchMessages);
        return root;
    }

    private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnreadDot();
        }
    };

    private void updateUnreadDot() {
        BookItem2 user = BaseApplication.instance.getCurrentUser();
        int unread;
        try {
            unread = user == null ? 0 : ContentDao.getInstance().countUnreadMessages(BookDbManager.getInstance().openDatabase(), user.id);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        PersonalButtonMessage button = titleBar.findViewById(R.id.pbm_title_message);
        if (unread > 0) {
            button.showRedDot();
        } else {
            button.hideRedDot();
        }
    }

    @Override
    public void onDestroyView() {
        BroadcastHelper.unregisterReceiver(unreadReceiver);
        super.onDestroyView();
    }

    @Override
    protected PageAdapter createAdapter(int pageDataId) {
        return new PageAdapter(activity, positionCache, this, activity, activity, activity, activity, activity);
    }

    @Override
    protected void onAppInfoSuccess() {
        updateTitle();
    }

    @Override
    protected void onDataLoaded() {
        updateTitle();
    }

    // 标题为服务器下发的页面名
    private void updateTitle() {
        try {
            titleBar.setTitle(PageNameDao.loadPageName(BookDbManager.getInstance().openDatabase(), pageId, APP_ID));
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }

    @Override
    protected void onSearch(String keyword) {
        FragmentNavigator.showSearch(activity.getSupportFragmentManager(), keyword, R.id.container_book_store, activity, 0);
    }

    @Override
    protected void onTitleLeftClick() {
        FragmentNavigator.showIndependentActivate(activity.getSupportFragmentManager(), R.id.container_book_store, activity);
    }

    @Override
    protected void onTitleRightClick() {
        FragmentNavigator.showIndependentMessage(activity.getSupportFragmentManager(), R.id.container_book_store, activity);
    }

    @Override
    protected void onTitleMenuClick() {
        FragmentNavigator.showAccount(activity.getSupportFragmentManager(), "FRAG_ACCOUNT", activity, R.id.container_book_store);
    }
}
