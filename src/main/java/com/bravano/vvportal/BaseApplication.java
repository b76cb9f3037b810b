package com.bravano.vvportal;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.bookset.CacheFiles;
import com.bravano.vvportal.bookset.NotificationHelper;
import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.database.migration.SeriesChannelNameMigrations;
import com.bravano.vvportal.image.BitmapCache;
import com.bravano.vvportal.bookset.QrCodeHandler;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.dict.main.data.bean.DictBook;
import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.promo.model.PromoAction;
import com.bravano.vvportal.promo.model.PromoDetail;
import com.bravano.vvportal.preference.ThemePrefs;
import com.bravano.vvportal.statistic.domain.StatisticDomain;
import com.bravano.vvportal.training.datasource.TrainingBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口：保存全局单例和各模块共用的对象
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;

    /** 微信 AppID、AppSecret 设置项（SharedPreferences 键） */
    public static final String KEY_WX_APP_ID = "wx_app_id";
    public static final String KEY_WX_APP_SECRET = "wx_app_secret";

    public ExecutorService executor;

    public final Theme theme = new Theme();

    public AppConfig appConfig;
    // 市场（渠道）号
    public String marketId;
    // 请求序号
    public int requestSeq;

    private BookItem2 currentUser;
    // 游客身份，登录用户退出后回到它
    public BookItem2 guestMember;
    // 第三方登录未绑定时暂存的用户、头像和第三方资料
    public BookItem2 bindMember;
    public android.graphics.Bitmap bindAvatar;
    public String bindUserInfo;
    // 微信登录：请求的接口级别（2 注册/登录），等待微信回调；微信回调已处理
    public int loginState;
    public boolean wxAuthPending;
    public boolean loginHandled;

    // 当前用户所属的机构，selected 为 1 的是当前机构；编辑资料页观察它们
    private final MutableLiveData<List<OrgBean>> orgList = new MutableLiveData<>();
    private final MutableLiveData<OrgBean> currentOrg = new MutableLiveData<>();
    // 已关闭页面的请求标签：这些请求的应答不再交给页面
    private final Set<String> cancelledTags = Collections.newSetFromMap(new ConcurrentHashMap<>());
    // 网页正在选文件（从相册回来时不当作回到前台）
    public boolean isPickingFile;
    public List<TrainingBean> trainingList;

    // 推广员（分销）与分享来源，下单时带给服务器
    public PromoAction promoAction;
    public PromoDetail promoDetail;

    // 服务器时间（秒）及其与本机时间的差
    public long serverTime;
    public ServerTimeOffset serverTimeOffset;
    public StatisticDomain statisticDomain;
    public StatisticDomain materialDomain;
    public DictBook dictMain;
    // 客服联系方式
    public final Contact contactSettings = new Contact();
    public String currentPageName;
    public final AppData appData = new AppData();
    // 服务记录有变化，列表需刷新
    public boolean recordChanged;

    // 当前用户所在机构的培训，首页观察它刷新培训栏目
    private final MutableLiveData<List<TrainingBean>> trainingData = new MutableLiveData<>();

    // 首页正在下拉刷新
    public boolean isRefreshing;

    // 连续点击、连续操作的最小间隔（毫秒）
    public long clickInterval = 500;
    public long actionInterval = 1000;

    // 当前宝宝信息，没有时为 null
    public BabyInfo babyInfo;

    // 图片缓存：内存（页面、缩略图）与磁盘
    public BitmapCache imageCache;
    public BitmapCache diskCache;
    // 嵌入视频正在播放网络视频
    public boolean onlineVideoStarted;
    // 推送：已显示的通知标题与消息 id，多于一条时合成收件箱样式；通知被删除时清空
    public final ArrayList<String> pushTitles = new ArrayList<>();
    public final ArrayList<String> pushMessageIds = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        executor = Executors.newFixedThreadPool(4);
        imageCache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8), null);
        diskCache = new BitmapCache(4 * 1024 * 1024, new File(getCacheDir(), "images"));
        appConfig = new AppConfig();
        AppPrefs.applyAppInfoToApp();
        marketId = getString(R.string.market_id);
        requestSeq = AppPrefs.getSeq();
        ThemePrefs.applyTheme();
        SeriesChannelNameMigrations.migrateAppIdAsync();
        CacheFiles.initStorageDirs();
        // 未捕获的异常先写崩溃日志，再交给原来的处理
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            CacheFiles.saveCrashLog(e);
            if (crashHandler != null) crashHandler.uncaughtException(thread, e);
        });
        NotificationHelper.createNotificationChannel();
        DownloadHelper.resumeAllDownloads();
    }

    // 名为 getUser() 会与 Context 的隐藏方法 getUser() 冲突
    public BookItem2 getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(BookItem2 user) {
        currentUser = user;
    }

    public LiveData<List<TrainingBean>> getTrainingData() {
        return trainingData;
    }

    /**
     * 微信开放平台给本应用的 AppID 与 AppSecret（设置项，由部署方写入）
     */
    public String wxAppId() {
        return AppPrefs.prefs.getString(KEY_WX_APP_ID, "");
    }

    public String wxAppSecret() {
        return AppPrefs.prefs.getString(KEY_WX_APP_SECRET, "");
    }

    // 界面线程上立即生效，后台线程上交给界面线程
    public void setOrgList(List<OrgBean> list) {
        OrgBean selected = null;
        if (list != null) {
            for (OrgBean org : list) {
                if (org.getSelected() == 1) {
                    selected = org;
                    break;
                }
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            orgList.setValue(list);
            currentOrg.setValue(selected);
        } else {
            orgList.postValue(list);
            currentOrg.postValue(selected);
        }
    }

    public LiveData<List<OrgBean>> getOrgList() {
        return orgList;
    }

    public LiveData<OrgBean> getCurrentOrg() {
        return currentOrg;
    }

    public void cancelRequests(String tag) {
        cancelledTags.add(tag);
    }

    public boolean isCancelled(String tag) {
        return cancelledTags.contains(tag);
    }

    public void setTrainingList(List<TrainingBean> list) {
        trainingList = list;
        trainingData.postValue(list);
    }

    /**
     * 读出保存的推广员与分享来源（没有时为空对象）
     */
    public void loadShareInfo() {
        if (promoAction == null) promoAction = QrCodeHandler.getDefaultPromoDistributor();
        if (promoDetail == null) promoDetail = QrCodeHandler.getDefaultPromoRegion();
    }

    /**
     * 应用信息接口取到的数据：应用信息、广告附件与广告策略、菜单、页面
     */
    public static class AppData {
        public AppInfoBean appInfo;
        public List<AppInfoBean.Attachment> attachments;
        public AppInfoBean.Schedule schedule;
        public List<AppInfoBean.MenuEntry> menuItems;
        public List<AppInfoBean.Tab> tabs;

        public void setAppInfo(AppInfoBean appInfo) {
            this.appInfo = appInfo;
        }

        public void setAppInfos(List<AppInfoBean.Attachment> attachments, AppInfoBean.Schedule schedule) {
            this.attachments = attachments;
            this.schedule = schedule;
        }

        public void setMenuItems(List<AppInfoBean.MenuEntry> menuItems) {
            this.menuItems = menuItems;
        }

        public void setTabs(List<AppInfoBean.Tab> tabs) {
            this.tabs = tabs;
        }
    }

    /**
     * 客服联系方式
     */
    public static class Contact {
        public String name;
        public String phone;
        public String email;

        public void setName(String name) {
            this.name = name;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * 点击通知时打开应用：启动页
     */
    public void initLaunchIntent(Intent intent) {
        intent.setClass(this, BookStoreActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * 记下已显示的推送，以通知时间作为这条消息的 id
     */
    public void recordPushNotification(String title, String text, Notification notification) {
        pushTitles.add(title);
        pushMessageIds.add(String.valueOf(notification.when));
    }

    /**
     * 当前主题：背景色与登录页封面
     */
    public static class Theme {
        public int bgColor;
        public String loginCoverUrl;

        public void apply(int bgColor, String loginCoverUrl) {
            this.bgColor = bgColor;
            this.loginCoverUrl = loginCoverUrl;
        }
    }
}
