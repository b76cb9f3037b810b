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
import com.bravano.vvportal.model.AppInfo;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.promo.model.PromoAction;
import com.bravano.vvportal.promo.model.PromoDetail;
import com.bravano.vvportal.preference.ThemePrefs;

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

    public AppInfo appInfo;

    private UserInfo currentUser;

    // 连续点击、连续操作的最小间隔（毫秒）
    public long clickInterval = 500;
    public long actionInterval = 1000;

    // 当前宝宝信息，没有时为 null
    public BabyInfo babyInfo;

    // 推广员（分销）与分享来源，下单时带给服务器
    public PromoAction promoAction;
    public PromoDetail promoDetail;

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
    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserInfo user) {
        currentUser = user;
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
