package com.bravano.vvportal.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.syvevik.awBs2e4.R;

/**
 * 书城首页（启动页）
 */
public class BookStoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
    }

    // 书城数据有变：首页重新读取频道
    public void refreshBookSet() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_item_success"));
    }

    // 回到首页：关闭所有二级页面
    public void resetBookSet() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
