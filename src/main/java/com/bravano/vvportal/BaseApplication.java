package com.bravano.vvportal;

import android.app.Application;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.database.migration.SeriesChannelNameMigrations;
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
