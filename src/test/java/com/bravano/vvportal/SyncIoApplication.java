package com.bravano.vvportal;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * 测试用：io 线程上的任务（如启动时的数据迁移）在调用线程上同步执行，测试结束时 RxJavaPlugins.reset()
 */
public class SyncIoApplication extends BaseApplication {

    @Override
    public void onCreate() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        super.onCreate();
    }
}
