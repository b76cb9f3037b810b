package com.bravano.vvportal.activity;

import android.os.Bundle;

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
}
