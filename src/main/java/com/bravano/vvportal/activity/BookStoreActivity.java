package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.AppInitializer;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.login.event.LoginChangedEvent;
import com.bravano.vvportal.parser.ApiRequests;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书城首页（启动页）。启动时依次准备：token（设备注册）→ 用户（保存的或游客）→ 应用信息 → 培训列表，
 * 失败时提示网络错误
 */
public class BookStoreActivity extends BaseActivity {
    // 启动流程广播的后缀
    static final String INIT_LABEL = "BookStoreActivity";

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
            } else if (("app_get_app_info_fail" + INIT_LABEL).equals(action)) {
                // 一小时内已取过应用信息时沿用保存的；没有网络时提示
                if (ApiRequests.isNetworkAvailable()) {
                    BaseApplication.instance.executor.execute(() -> AppInitializer.syncMemberData(false));
                } else {
                    showMessage(R.string.book_store_net_fail);
                }
            } else if (("APP_INIT_NET_FAIL" + INIT_LABEL).equals(action)) {
                showMessage(R.string.book_store_net_fail);
            } else if (("APP_INIT_SERVER_FAIL" + INIT_LABEL).equals(action)) {
                showMessage(R.string.book_store_server_fail);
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
        BroadcastHelper.registerReceiver(initReceiver, filter);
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

    // 登录用户已换（第三方登录后已保存）：通知首页按新用户重新读取
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginChanged(LoginChangedEvent event) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("global_login_notify"));
    }

    // 书城数据有变：首页重新读取频道
    public void refreshBookSet() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_item_success"));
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

    private void showMessage(int resId) {
        messageText.setText(resId);
        messageText.setVisibility(View.VISIBLE);
    }
}
