package com.bravano.vvportal.activity;

import com.bravano.vvportal.AppActivity;

/**
 * 应用内页面的基类
 */
public class BaseActivity extends AppActivity {
}
