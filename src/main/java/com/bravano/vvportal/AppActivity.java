package com.bravano.vvportal;

import androidx.fragment.app.FragmentActivity;

/**
 * 所有界面的根基类
 */
public class AppActivity extends FragmentActivity {
}
