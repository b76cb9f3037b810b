package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.adapter.PageAdapter;
import com.bravano.vvportal.bookset.AppInitializer;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.dialog.FragmentNavigator;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.event.ClassroomCloseEvent;
import com.bravano.vvportal.fragment.ChannelFragment;
import com.bravano.vvportal.fragment.WebUrlDetailFragment;
import com.bravano.vvportal.fragment.dialog.PayDialogFragment;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.listener.BookListener;
import com.bravano.vvportal.listener.CategoryListener;
import com.bravano.vvportal.listener.ChannelCallback;
import com.bravano.vvportal.listener.FilterListener;
import com.bravano.vvportal.listener.FragmentListener;
import com.bravano.vvportal.listener.ItemActionListener;
import com.bravano.vvportal.listener.SeriesListener;
import com.bravano.vvportal.loader.BookDetailWorker;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.loader.DialogHelper;
import com.bravano.vvportal.login.event.LoginChangedEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.GradeBook;
import com.bravano.vvportal.model.QrResult;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.widget.LoadingFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 书城首页（启动页）。启动时依次准备：token（设备注册）→ 用户（保存的或游客）→ 应用信息 → 培训列表，
 * 失败时提示网络错误；准备好后显示首页，为首页各页面读取并缓存频道，在本页容器里打开二级页面
 */
public class BookStoreActivity extends BaseActivity implements BookActionHandler, BookListener, SeriesListener, ItemActionListener,
        CategoryListener, ChannelCallback, FilterListener, FragmentListener, ChannelFragment.ChannelListener, PayDialogFragment.PayCallback {
    // 首页（推荐页）的页面 id
    public static final int HOME_PAGE_ID = 1;
    private static final String TAG_HOME = "FRAG_PAGE_REC";

    // 启动流程广播的后缀：每个启动页用自己的，先前未关闭的启动页不会接到本页的启动广播
    private final String INIT_LABEL = "BookStoreActivity" + System.identityHashCode(this);

    private final PageDataCache pageDataCache = new PageDataCache();

    private TextView messageText;

    private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (("APP_INIT_TOKEN_SUCCESS" + INIT_LABEL).equals(action)) {
                restoreMember();
            } else if (("APP_INIT_MEMBER_SUCCESS" + INIT_LABEL).equals(action)) {
                AppInitializer.initAppInfo(String.valueOf(BaseApplication.instance.appConfig.appId), INIT_LABEL);
            } else if (("app_get_app_info_success" + INIT_LABEL).equals(action)) {
                BaseApplication.instance.executor.execute(() -> AppInitializer.syncMemberData(false));
                showHomePage();
            } else if (("app_get_app_info_fail" + INIT_LABEL).equals(action)) {
                // 一小时内已取过应用信息时沿用保存的；没有网络时提示
                if (ApiRequests.isNetworkAvailable()) {
                    BaseApplication.instance.executor.execute(() -> AppInitializer.syncMemberData(false));
                    showHomePage();
                } else {
                    showMessage(R.string.book_store_net_fail);
                }
            } else if (("APP_INIT_NET_FAIL" + INIT_LABEL).equals(action)) {
                showMessage(R.string.book_store_net_fail);
            } else if (("APP_INIT_SERVER_FAIL" + INIT_LABEL).equals(action)) {
                showMessage(R.string.book_store_server_fail);
            } else if ("get_rec_data".equals(action)) {
                loadRecData(intent);
            } else if ("qr_worker_success".equals(action)) {
                openQrItem((QrResult) intent.getSerializableExtra("QR_ENTITY"), intent.getSerializableExtra("QR_DATA"));
            } else if ("qr_worker_fail".equals(action)) {
                QrResult qrResult = (QrResult) intent.getSerializableExtra("QR_ENTITY");
                Toast.makeText(context, qrResult == null ? R.string.qr_err_code_90001 : qrResult.getErrorMessageResId(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
        messageText = findViewById(R.id.tv_book_store_message);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"APP_INIT_TOKEN_SUCCESS", "APP_INIT_MEMBER_SUCCESS", "app_get_app_info_success",
                "app_get_app_info_fail", "APP_INIT_NET_FAIL", "APP_INIT_SERVER_FAIL"}) {
            filter.addAction(action + INIT_LABEL);
        }
        filter.addAction("get_rec_data");
        filter.addAction("qr_worker_success");
        filter.addAction("qr_worker_fail");
        BroadcastHelper.registerReceiver(initReceiver, filter);
        if (savedInstanceState == null) {
            LoadingFragment.showLoading(getSupportFragmentManager(), false);
        }
        // 点推送通知打开：显示通知带的消息
        if (savedInstanceState == null && getIntent().getBooleanExtra("START_FROM_NOTIFICATION", false)) {
            showPushMessage(getIntent().getStringExtra("MESSAGE_OBJ"));
        }
        EventBus.getDefault().register(this);
        if (TextUtils.isEmpty(BaseApplication.instance.appConfig.token)) {
            AppInitializer.startTokenInit("", System.currentTimeMillis() / 1000L, INIT_LABEL);
        } else {
            restoreMember();
        }
    }

    @Override
    protected void onDestroy() {
        BroadcastHelper.unregisterReceiver(initReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 启动流程跑完：收起加载页，显示首页
    private void showHomePage() {
        LoadingFragment.dismissLoading(getSupportFragmentManager());
        FragmentNavigator.showFragmentIfAbsentDefault(getSupportFragmentManager(), HOME_PAGE_ID, TAG_HOME, R.id.container_book_store);
    }

    public PageDataCache getPageDataCache() {
        return pageDataCache;
    }

    /**
     * 页面要数据（get_rec_data）：按需从数据库读该页的频道放进缓存，再回给该页（return_page_data + 页面标签）
     */
    private void loadRecData(Intent request) {
        int pageDataId = request.getIntExtra("PAGE_DATA_ID", -1);
        int orgId = request.getIntExtra("CHANNEL_ORG_ID", -1);
        int appId = request.getIntExtra("CHANNEL_APP_ID", 1536815751);
        boolean orgPage = request.getBooleanExtra("CHANNEL_ORG_PAGE", false);
        boolean fromDb = request.getBooleanExtra("WHETHER_GET_DB_DATA", true) || pageDataCache.getChannels(pageDataId, orgId) == null;
        Intent result = new Intent("return_page_data" + request.getStringExtra("PAGE_DATA_PAGE_VOLLEY_TAG"));
        result.putExtra("WHETHER_CLEAR_PAGER_POSITION", request.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false));
        result.putExtra("WHETHER_SCROLL_RV", request.getBooleanExtra("WHETHER_SCROLL_RV", false));
        BaseApplication.instance.executor.execute(() -> {
            ArrayList<Channel> channels = fromDb ? loadChannels(pageDataId, appId, orgId, orgPage) : pageDataCache.getChannels(pageDataId, orgId);
            runOnUiThread(() -> {
                pageDataCache.putChannels(pageDataId, orgId, channels);
                LocalBroadcastManager.getInstance(this).sendBroadcast(result);
            });
        });
    }

    private static ArrayList<Channel> loadChannels(int pageDataId, int appId, int orgId, boolean orgPage) {
        DbConnection db = BookDbManager.getInstance().openDatabase();
        DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
        try {
            return orgPage ? ContentDao.getInstance().loadChannelsByOrg(db, session, pageDataId, appId, orgId, true)
                    : ContentDao.getInstance().loadChannelsByLocation(db, session, pageDataId);
        } finally {
            BookDbManager.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    // 点标题：首页重新读取频道
    public void onTitleCenterClick() {
        refreshBookSet();
    }

    public void onPageDataFail() {
        Toast.makeText(this, R.string.page_data_fail, Toast.LENGTH_SHORT).show();
    }

    // 登录用户已换（第三方登录后已保存）：通知首页按新用户重新读取
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginChanged(LoginChangedEvent event) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("global_login_notify"));
    }

    // 我的班级点了返回：关掉班级列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassroomClose(ClassroomCloseEvent event) {
        onPopupReturn();
    }

    // 书城数据有变：首页重新读取频道
    public void refreshBookSet() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_item_success"));
    }

    // 以下为首页与二级页面的点击：在本页容器里打开对应页面

    @Override
    public void onBookClick(BookItem book) {
        FragmentManager fm = getSupportFragmentManager();
        String cover = ImageLoader2.getCoverUrl(book);
        if (BookSetUtils.isSquareCover(book.type)) {
            FragmentNavigator.showCourseDetail(fm, book.id, book.type, book.name, cover, R.id.container_book_store, this, this, this, this);
        } else {
            FragmentNavigator.showBookDetail(fm, book.id, book.type, book.name, cover, R.id.container_book_store, this, this, this, this, 0);
        }
    }

    @Override
    public void onSliderClick(BookItem book) {
        onBookClick(book);
    }

    @Override
    public void onSeriesClick(Series series) {
        FragmentNavigator.showSeriesDetail(getSupportFragmentManager(), series.id, series.name, series.type, ImageLoader2.getCoverUrl(series),
                series.intro, R.id.container_book_store, this, this, this);
    }

    @Override
    public void onBookAction(BookItem book, int actionType) {
        BookSetUtils2.dispatchBookAction(this, book, actionType);
    }

    // 课程打开课程内容，按页阅读的图书打开阅读页（未购买的只能试读；免费或已购的放上书架），其余打开详情
    @Override
    public void onRead(BookItem book) {
        if (book.isMediaBook()) {
            FragmentNavigator.showCourseContent(getSupportFragmentManager(), book, R.id.container_book_store, 0);
        } else if (BookSetUtils.isSingleType(book.type)) {
            if (!book.isLocked()) BookDetailWorker.insertBookRecord(getClass().getSimpleName(), book.id, book.id, 1, 0, 0, book.name, book.cover, true);
            startActivity(new Intent(this, BookActivity.class).putExtra("KEY_BOOK_ID", book.id));
        } else {
            onBookClick(book);
        }
    }

    @Override
    public void onBuy(BookItem book, String from) {
        DialogHelper.showPayDialog(getSupportFragmentManager(), book.id, 1, book.type, book.name, (int) Math.round(TextViewUtils.getSalePrice(book) * 100),
                ImageLoader2.getCoverUrl(book), book.intro, from, this, book.state, "", "", null, 0, false);
    }

    @Override
    public void onPayResult(boolean paid) {
        Toast.makeText(this, paid ? R.string.pay_success : R.string.pay_unpaid, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogin() {
        DialogHelper.showAlertDialog(getSupportFragmentManager(), "FRAG_LOGIN_TIP", getString(R.string.login_required), null);
    }

    // 网页条目：已打开网页页时在其中显示，否则打开所在系列的网页页
    @Override
    public void onJournalClick(ClassroomInfo info) {
        WebUrlDetailFragment shown = (WebUrlDetailFragment) getSupportFragmentManager().findFragmentByTag("FRAG_WEB_URL_DETAIL");
        Channel channel = pageDataCache.findChannelOfSeries(info.seriesId);
        if (shown != null) {
            shown.showItem(info);
        } else if (channel != null) {
            for (Series series : channel.series) {
                if (series.id == info.seriesId) {
                    FragmentNavigator.showWebUrlDetail(getSupportFragmentManager(), R.id.container_book_store, this, this, channel, series, false);
                }
            }
        }
    }

    @Override
    public void onCategoryClick(BookGroup group, GradeBook child) {
        FragmentNavigator.showCategoryDetail(getSupportFragmentManager(), R.id.container_book_store, group, this, this, this, pageDataCache.findChannel(group.channelId));
    }

    @Override
    public void onCategoryImageClick(BookGroup group, Channel channel) {
        FragmentNavigator.showCategoryDetail(getSupportFragmentManager(), R.id.container_book_store, group, this, this, this, channel);
    }

    // 培训频道打开培训列表，其他频道单独成页
    @Override
    public void onChannelTitleClick(Channel channel) {
        if (channel.type == PageAdapter.TYPE_TRAINING) {
            FragmentNavigator.showTrainingMore(getSupportFragmentManager(), channel.name, R.id.container_book_store);
            return;
        }
        FragmentNavigator.showSecondaryChannel(getSupportFragmentManager(), -1, channel.id, 0, R.id.container_book_store, this, this, this, this,
                this, this, this, true, 0);
    }

    @Override
    public void onReturn() {
        getSupportFragmentManager().popBackStack();
    }

    // 回到首页：关闭所有二级页面
    public void resetBookSet() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // 有保存的用户时直接用，否则向服务器要该 token 的游客
    private void restoreMember() {
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            if (AppInitializer.restoreMemberSession(db, BaseApplication.instance.appConfig.token, INIT_LABEL, false)) {
                AppInitializer.initAppInfo(String.valueOf(BaseApplication.instance.appConfig.appId), INIT_LABEL);
            }
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }

    // 推送消息 body 里 custom（或 text）的标题与内容
    private void showPushMessage(String message) {
        try {
            JSONObject body = new JSONObject(message).getJSONObject("body");
            JSONObject custom = body.has("custom") ? body.getJSONObject("custom") : body.getJSONObject("text");
            DialogHelper.showAlertDialog(getSupportFragmentManager(), "FRAG_PUSH_MESSAGE", custom.optString("title") + "\n" + custom.optString("content"), null);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    // 扫到的图书：课程带课时 id（lessonid）时从该课时播放，opentype 为 2 时阅读，其余打开详情；扫到的不是图书时提示
    private void openQrItem(QrResult qrResult, Serializable data) {
        if (!(data instanceof BookItem)) {
            Toast.makeText(this, qrResult.getErrorMessageResId(), Toast.LENGTH_SHORT).show();
            return;
        }
        BookItem book = (BookItem) data;
        if (book.isMediaBook() && qrResult.extraNumber >= 0) {
            MultimediaActivity.start(this, book, 0, qrResult.extraNumber);
        } else if (qrResult.isOpenTypeTwo()) {
            onRead(book);
        } else {
            onBookClick(book);
        }
    }

    private void showMessage(int resId) {
        LoadingFragment.dismissLoading(getSupportFragmentManager());
        messageText.setText(resId);
        messageText.setVisibility(View.VISIBLE);
    }
}
