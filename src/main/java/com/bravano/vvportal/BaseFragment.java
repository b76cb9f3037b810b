package com.bravano.vvportal;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * 页面 Fragment 基类：子类各自覆盖其中一个关联 Context 的回调
 */
public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
        onContextAttached(context);
        onAttachContext(context);
        init(context);
    }

    protected void onAttachToContext(Context context) {
    }

    protected void onContextAttached(Context context) {
    }

    protected void onAttachContext(Context context) {
    }

    protected void init(Context context) {
    }

    @Override
    public void onPause() {
        pauseWebView();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
    }

    // 含 WebView 的页面在此暂停/恢复它
    protected void pauseWebView() {
    }

    protected void resumeWebView() {
    }
}
