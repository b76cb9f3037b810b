package com.bravano.vvportal.activity;

import com.bravano.vvportal.AppActivity;

/**
 * 应用内页面的基类
 */
public class BaseActivity extends AppActivity {

    // 阅读类页面（书籍、音视频）由子类返回 true
    public boolean isReaderActivity() {
        return false;
    }
}
