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
}
