package com.bravano.vvportal;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口：保存全局单例和各模块共用的对象
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;

    public ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        executor = Executors.newFixedThreadPool(4);
    }
}
