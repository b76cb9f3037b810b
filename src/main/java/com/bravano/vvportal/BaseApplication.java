package com.bravano.vvportal;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.bookset.CacheFiles;
import com.bravano.vvportal.bookset.NotificationHelper;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.database.migration.SeriesChannelNameMigrations;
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
import com.bravano.vvportal.promo.model.PromoAction;
import com.bravano.vvportal.promo.model.PromoDetail;
import com.bravano.vvportal.statistic.domain.StatisticDomain;
import com.bravano.vvportal.training.datasource.TrainingBean;

import java.util.List;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口：保存全局单例和各模块共用的对象
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;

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
    // 微信登录：请求的接口级别（2 注册/登录），等待微信回调
    public int wxLoginLevel;
    public boolean wxAuthPending;

    // 当前用户所属的机构，selected 为 1 的是当前机构
    public List<OrgBean> orgList;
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

    // 连续点击、连续操作的最小间隔（毫秒）
    public long clickInterval = 500;
    public long actionInterval = 1000;

    // 当前宝宝信息，没有时为 null
    public BabyInfo babyInfo;

    // 推送：已显示的通知标题与消息 id，多于一条时合成收件箱样式；通知被删除时清空
    public final ArrayList<String> pushTitles = new ArrayList<>();
    public final ArrayList<String> pushMessageIds = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        executor = Executors.newFixedThreadPool(4);
        appConfig = new AppConfig();
        AppPrefs.applyAppInfoToApp();
        marketId = getString(R.string.market_id);
        requestSeq = AppPrefs.getSeq();
        ThemePrefs.applyTheme();
        SeriesChannelNameMigrations.migrateAppIdAsync();
        CacheFiles.initStorageDirs();
        NotificationHelper.createNotificationChannel();
    }

    // 名为 getUser() 会与 Context 的隐藏方法 getUser() 冲突
    public BookItem2 getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(BookItem2 user) {
        currentUser = user;
    }

    public void setOrgList(List<OrgBean> list) {
        orgList = list;
    }

    public OrgBean getCurrentOrg() {
        if (orgList != null) {
            for (OrgBean org : orgList) {
                if (org.getSelected() == 1) return org;
            }
        }
        return null;
    }

    public void setTrainingList(List<TrainingBean> list) {
        trainingList = list;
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

        public void setChannels(List<AppInfoBean.MenuEntry> menuItems) {
            this.menuItems = menuItems;
        }

        public void setClassroomOrders(List<AppInfoBean.Tab> tabs) {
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
