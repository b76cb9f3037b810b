package com.bravano.vvportal;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

/**
 * 对话框 Fragment 基类
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext(context);
        onAttachContext(context);
    }

    protected void initContext(Context context) {
    }

    protected void onAttachContext(Context context) {
    }
}
