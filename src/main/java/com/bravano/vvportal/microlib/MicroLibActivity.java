package com.bravano.vvportal.microlib;

import com.bravano.vvportal.activity.BaseActivity;

/**
 * 微书房：其上的弹出页用白底标题栏
 */
public class MicroLibActivity extends BaseActivity {
}
