/*
 * An abstract fragment that loads one page of channels and shows it in a pull-to-refresh
 * RecyclerView under a title bar. Loading runs on the application executor: it asks the database
 * whether a request is needed, fetches by ids tagged with volleyTag, and passes the response to
 * the page parser. Outcomes come back as local broadcasts whose actions end with the same tag; the
 * inner receiver turns them into a "get_rec_data" broadcast, a failure display, or a cached
 * channel list given to the adapter. Subclasses supply the adapter and the title, search and data
 * hooks, and the view helpers must have bound the views before data returns.
 */
package com.bravano.vvportal.fragment.pagelist;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.adapter.PageItemAnimator;
import com.bravano.vvportal.adapter.PageAdapter;
import com.bravano.vvportal.bookset.AppInitializer;
import com.bravano.vvportal.bookset.AppModeChecker;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datahandler.page.PageDataParser;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.event.PaySuccessEvent;
import com.bravano.vvportal.listener.PageDataListener;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.training.datasource.TrainingBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BasePageFragment extends BaseFragment implements PageDataListener {

    /**
     * Set from the first channel's location on each data return; -1 leaves the search button as it
     * is.
     */
    public int scrollPosition;
    /**
     * Class simple name followed by the current time in milliseconds; it tags network requests and
     * is appended to the broadcast actions this fragment listens for.
     */
    protected String volleyTag;

    protected LinearLayoutManager layoutManager;
    protected PageAdapter adapter;

    protected SuperTitleBar titleBar;
    /**
     * Journal flags, rebuilt by updateJournalFlags and onJournalPageChanged, kept across
     * recreation through the saved instance state.
     */
    public boolean journalWithSeries, journalLastPage, journal;
    protected BookStoreActivity activity;

    private int pageType;

    protected boolean channelOrgPage;
    /**
     * Defaults -1 and "" go unchanged into the request, the parser, the channel cache lookup and
     * the outgoing broadcast.
     */
    protected int channelOrgId = -1;
    protected String channelOrgKey = "";

    /**
     * Derived from pageType in setPageParams; only these two page types track the journal's last
     * page.
     */
    private boolean isTypeOne;
    private boolean isTypeThree;

    protected RecyclerView recyclerView;
    protected SmartRefreshLayout refreshLayout;
    private PageDataReceiver pageDataReceiver;

    //pageData的位置缓存
    protected SparseIntArray positionCache;

    /**
     * Used as the request id, the channel cache key, and to ignore list updates that concern this
     * same page.
     */
    private int pageDataId;
    private int channelAppId;

    /**
     * Needs bindViews and onAttachToContext to have run, since it uses recyclerView, titleBar and
     * activity; the adapter comes from the subclass.
     */
    protected void initRecyclerView() {
        adapter = createAdapter(pageDataId);
        recyclerView.setItemAnimator(new PageItemAnimator());
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        updateSearchButton(scrollPosition);
    }

    /**
     * Looks up the map saved in onSaveInstanceState under volleyTag, so a recreated fragment with
     * its restored tag gets its earlier positions back; savePosition needs this to have run first.
     */
    protected void initPositionCache() {
        //恢复缓存的记录位置的map
        positionCache = activity.getPageDataCache().getPositionCache(volleyTag);
        if (positionCache == null) {
            positionCache = new SparseIntArray();
        }
    }

    protected abstract void onAppInfoSuccess();

    protected abstract void onDataLoaded();

    private void onPageDataReady() {}

    protected abstract void onSearch(String keyword);

    protected abstract void onTitleLeftClick();

    protected abstract void onTitleRightClick();

    protected void onRefreshAction() {}

    protected abstract void onTitleMenuClick();

    /**
     * pageType -2 changes both the staleness check in requestPageData and the refresh gesture's
     * action.
     */
    protected void setPageParams(int pageDataId, int pageType, int channelAppId, int firstChannelId, int scrollPosition) {
        this.setScrollPosition(scrollPosition);
        this.pageDataId = pageDataId;
        this.pageType = pageType;
        this.channelAppId = channelAppId;

        isTypeOne = pageType == 1;
        isTypeThree = pageType == 3;
    }

    protected void bindViews(View rootView, int refreshLayoutRes, int recyclerViewRes, int titleBarRes) {
        refreshLayout = rootView.findViewById(refreshLayoutRes);
        recyclerView = rootView.findViewById(recyclerViewRes);
        titleBar = rootView.findViewById(titleBarRes);
    }

    @Override
    public void onJournalPageChanged(int position, boolean lastPage) {
        // For other page types journalLastPage keeps whatever value it was restored with.
        if (isTypeOne || isTypeThree) {
            this.journalLastPage = lastPage;
        }
    }

    @Override
    public void savePosition(int position, int key) {
        positionCache.put(key, position);
    }

    protected void refreshPage(boolean needDownloadTitle) {
        // Passes a fixed request type; with needDownloadTitle false the request is always sent.
        loadPageData(needDownloadTitle, 1536815751);
    }

    /**
     * The network check runs on the caller's thread, so going offline shows the failure at once;
     * otherwise preparation and the request, including database access, run on the executor
     * thread.
     */
    protected void loadPageData(boolean needDownloadTitle, int requestType) {
        if (ApiRequests.isNetworkAvailable()) {
            BaseApplication.instance.executor.execute(() -> {
                AppInitializer.prepare(!needDownloadTitle);
                requestPageData(needDownloadTitle, requestType);
            });
        } else {
            showPageDataFailure();
        }
    }

    /**
     * Opens a database connection that the finally block closes even when a check or the request
     * throws.
     */
    private void requestPageData(boolean needDownloadTitle, int requestType) {
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            boolean needRequest;
            if (pageType == -2) {
                // A request is skipped only when needDownloadTitle is true and ApiRequests reports
                // that the stored data needs no refresh; type -2 pages check by page id and
                // request type as well.
                needRequest = !needDownloadTitle || ApiRequests.needRequestPageData(db, pageType, pageDataId, requestType);
            } else {
                needRequest = !needDownloadTitle || ApiRequests.needRequestPageData(db, pageType);
            }
            if (needRequest) {
                // Either the page id alone or "appId,pageDataId"; for example, appId 7 and
                // pageDataId 42 give "7,42".
                String ids = AppModeChecker.useSinglePageId(requestType)
                        ? String.valueOf(pageDataId)
                        : BaseApplication.instance.appConfig.appId + "," + pageDataId;
                ApiRequests.getPageData(volleyTag, ids, requestType, new ApiCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> params) {
                        PageDataParser.getInstance().parsePageData(response, pageType, pageDataId, requestType, volleyTag, channelOrgId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors and exceptions both end in showPageDataFailure, which
                        // moves to the UI thread.
                        showPageDataFailure();
                    }
                }, channelOrgId, channelOrgKey);
            }
        } catch (Exception e) {
            showPageDataFailure();
            ErrorLogger.log(e);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Asks for this page's data again via a local broadcast; the three flags choose a database
     * read, a pager position reset and a scroll, and the last two come back as extras on the
     * "return_page_data" action read in onReturnPageData.
     */
    protected void sendRecDataBroadcast(boolean needGetDbData, boolean needClearViewPagerPosition, boolean needScrollRecycler) {
        Intent intentGetRecData = new Intent("get_rec_data");
        intentGetRecData.putExtra("WHETHER_GET_DB_DATA", needGetDbData);
        intentGetRecData.putExtra("WHETHER_CLEAR_PAGER_POSITION", needClearViewPagerPosition);
        intentGetRecData.putExtra("WHETHER_SCROLL_RV", needScrollRecycler);

        intentGetRecData.putExtra("PAGE_DATA_PAGE_VOLLEY_TAG", volleyTag);
        intentGetRecData.putExtra("PAGE_DATA_ID", pageDataId);
        intentGetRecData.putExtra("CHANNEL_APP_ID", channelAppId);

        intentGetRecData.putExtra("CHANNEL_ORG_ID", channelOrgId);
        intentGetRecData.putExtra("CHANNEL_ORG_PAGE", channelOrgPage);

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intentGetRecData);
    }

    //刷新可见范围内的培训条目
    private void refreshTrainingList(List<TrainingBean> trainingBeanList) {
        // Updates only the rows on screen; if rows 3 to 8 are visible, the adapter gets start 3
        // and end 8.
        if (trainingBeanList != null) {
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            adapter.updateTrainingItems(trainingBeanList, start, end);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Bound to the view lifecycle, so training updates stop arriving once the view is
        // destroyed.
        BaseApplication.instance.getTrainingData().observe(getViewLifecycleOwner(), this::refreshTrainingList);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setupViews(View v) {
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        // Sets the global refreshing flag that finishRefresh clears on either success or failure;
        // the app info request uses the tag so its success broadcast reaches onAppInfoSuccess.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            BaseApplication.instance.isRefreshing = true;
            if (pageType == -2) {
                onRefreshAction();
            } else {
                refreshPage(false);
            }
            AppInitializer.initAppInfo(volleyTag, volleyTag);
        });

        //添加滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    // May be -1 when no item is fully visible.
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    onScrollPositionChanged(lastVisibleItem);
                }
            }
        });

        titleBar.setTitleClickListener(new TitleBarListener() {
            @Override
            public void onLeftClick() {
                onTitleLeftClick();
            }

            @Override
            public void onRightClick() {
                onTitleRightClick();
            }

            @Override
            public void onCenterClick() {
                activity.onTitleCenterClick();
            }

            @Override
            public void onSearchClick() {
                onSearch(null);
            }

            @Override
            public void onMenuClick() {
                onTitleMenuClick();
            }
        });

        //防止穿透事件到底部
        v.setOnTouchListener((v1, event) -> true);
    }

    @Override
    protected void onAttachToContext(Context context) {
        // The host must be a BookStoreActivity or the cast throws; the field is cleared in
        // onDetach, which is why showPageDataFailure checks for null.
        activity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppModeChecker.isModeOne();
        AppModeChecker.isModeFour();
        AppModeChecker.isModeThreeOrFive();

        // Must come before registerPageReceiver, because the receiver's actions are built from
        // volleyTag.
        restoreState(savedInstanceState);

        registerPageReceiver();

        EventBus.getDefault().register(this);
    }

    private void restoreState(Bundle savedInstanceState) {
        //恢复出错后的fragment tag 保证接收volley的key一致
        if (savedInstanceState == null) {
            // A fresh tag per new creation keeps broadcasts of different fragment instances apart.
            volleyTag = BasePageFragment.this.getClass().getSimpleName() + System.currentTimeMillis();
        } else {
            // Reusing the saved tag keeps the receiver's actions and the position cache key the
            // same as before recreation.
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
            journalWithSeries = savedInstanceState.getBoolean("KEY_JOURNAL_WITH_SERIES", false);
            journal = savedInstanceState.getBoolean("KEY_JOURNAL", false);
            journalLastPage = savedInstanceState.getBoolean("KEY_JOURNAL_LAST_PAGE", false);
        }
    }

    private void registerPageReceiver() {
        pageDataReceiver = new PageDataReceiver();
        IntentFilter intentFilter = new IntentFilter();

        // The tag-suffixed actions belong to this instance alone; the rest are shared by every
        // page fragment that registers them.
        intentFilter.addAction("return_page_data" + volleyTag);
        intentFilter.addAction("page_data_success" + volleyTag);
        intentFilter.addAction("page_data_fail" + volleyTag);

        intentFilter.addAction("has_get_book_detail");
        intentFilter.addAction("global_login_notify");
        intentFilter.addAction("logout_success");

        intentFilter.addAction("quit_viewer");
        intentFilter.addAction("update_item_success");

        intentFilter.addAction("update_item_list_success");
        intentFilter.addAction("quit_service_activity");
        intentFilter.addAction("app_get_app_info_success" + volleyTag);

        BroadcastHelper.registerReceiver(pageDataReceiver, intentFilter);
    }

    class PageDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("quit_viewer")
                        || action.equals("has_get_book_detail")
                        || action.equals("update_item_success")
                        || action.equals("update_item_list_success")
                        || action.equals("quit_service_activity")) {//更新item 更新所有数据
                    // An item list update for this very page is ignored; for pageDataId 42, an
                    // extra of 42 returns, while 17 or a missing extra (-1) triggers a reload from
                    // the database.
                    if (action.equals("update_item_list_success")) {
                        int pageId = intent.getIntExtra("PAGE_DATA_ID", -1);
                        if (pageId == pageDataId) {
                            return;
                        }
                    }
                    sendRecDataBroadcast(true, false, false);
                } else if (action.equals("page_data_success" + volleyTag)) {
                    // Success scrolls back to the top and asks for the data with a database read,
                    // a pager reset and a scroll.
                    reloadFirstPage();
                    BroadcastHelper.notifyDataChanged();
                } else if (action.equals("page_data_fail" + volleyTag)) {
                    showPageDataFailure();
                } else if (action.equals("return_page_data" + volleyTag)) {
                    onReturnPageData(intent);
                } else if (action.equals("global_login_notify") || action.equals("logout_success")) {
                    reloadFirstPage();
                } else if (action.contentEquals("app_get_app_info_success" + volleyTag)) {
                    onAppInfoSuccess();
                }
            }
        }
    }

    private void showPageDataFailure() {
        if (null != activity) {
            // Called from executor and network callback threads, so the UI work is posted to the
            // main thread.
            activity.runOnUiThread(() -> {
                activity.onPageDataFail();
                finishRefresh();
            });
        }
    }

    private void reloadFirstPage() {
        onScrollPositionChanged(0);
        sendRecDataBroadcast(true, true, true);
    }

    private void onReturnPageData(Intent intent) {
        boolean clearViewPagerPosition = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean needScrollPosition = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        // Channels are read from the activity's cache rather than from the intent; a missing entry
        // becomes an empty list.
        ArrayList<Channel> channels = activity.getPageDataCache().getChannels(pageDataId, channelOrgId);
        if (channels == null) {
            channels = new ArrayList<>();
        }
        finishRefresh();
        // Evaluated before setChannels, so a scroll is requested only if the adapter already
        // showed items before this data arrived.
        needScrollPosition = adapter.getItemCount() != 0 && needScrollPosition;
        if (!channels.isEmpty()) {
            // The first channel's location becomes scrollPosition, which can then enable the
            // search button.
            int scrollPosition = channels.get(0).location;
            setScrollPosition(scrollPosition);
            updateSearchButton(this.scrollPosition);
        }
        updateJournalFlags(channels);
        onPageDataReady();

        adapter.setChannels(channels, clearViewPagerPosition);
        if (needScrollPosition || restoreScroll) {
            final int position = getRestorePosition();
            //滚动recycle view到指定位置
            recyclerView.post(() -> {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            });
        }
        onDataLoaded();
    }

    private void finishRefresh() {
        BaseApplication.instance.isRefreshing = false;
        refreshLayout.finishRefresh();
    }

    /**
     * Both flags are cleared first, so a page whose first channel is not type 15 ends with both
     * false; journalLastPage is left alone.
     */
    private void updateJournalFlags(ArrayList<Channel> channels) {
        journalWithSeries = false;
        journal = false;
        if (!channels.isEmpty()) {
            Channel firstChannel = channels.get(0);
            if (firstChannel.type == 15) {//如果当前页面是报刊
                journal = true;
                if (!firstChannel.series.isEmpty()) {//并且有子栏目
                    // For series types [3, 14] the last is 14, so true; for [14, 3] the last fails
                    // but size is 2 and the first is 14, so true; a single series that is not 14
                    // gives false.
                    Series lastSeries = firstChannel.series.get(firstChannel.series.size() - 1);
                    if (lastSeries != null && lastSeries.type == 14) {
                        journalWithSeries = true;
                        return;
                    } else if (firstChannel.series.size() > 1) {
                        Series firstSeries = firstChannel.series.get(0);
                        if (firstSeries != null && firstSeries.type == 14) {
                            journalWithSeries = true;
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        reloadFirstPage();
    }

    private void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    private void updateSearchButton(int scrollPosition) {
        if (scrollPosition != -1) {
            titleBar.setBtnSearchClickable(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存fragment tag
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        outState.putBoolean("KEY_JOURNAL_WITH_SERIES", journalWithSeries);
        outState.putBoolean("KEY_JOURNAL_LAST_PAGE", journalLastPage);
        outState.putBoolean("KEY_JOURNAL", journal);
        //缓存记录的位置map
        activity.getPageDataCache().savePositionCache(volleyTag, positionCache);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and the EventBus subscription and cancels requests tagged with
        // volleyTag; the adapter null check covers fragments whose initRecyclerView never ran.
        BroadcastHelper.unregisterReceiver(pageDataReceiver);
        EventBus.getDefault().unregister(this);

        BaseApplication.instance.cancelRequests(volleyTag);

        if (adapter != null) adapter.destroy();

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is resumed and paused together with the fragment's start and stop.
        if (adapter != null) adapter.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) adapter.pause();
    }


    /**
     * Called once from initRecyclerView with the page id from setPageParams.
     */
    protected abstract PageAdapter createAdapter(int pageDataId);
}
