package com.bravano.vvportal;

import android.app.Application;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.database.migration.SeriesChannelNameMigrations;
import com.bravano.vvportal.model.AppInfo;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.preference.ThemePrefs;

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
    }

    // 名为 getUser() 会与 Context 的隐藏方法 getUser() 冲突
    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserInfo user) {
        currentUser = user;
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
