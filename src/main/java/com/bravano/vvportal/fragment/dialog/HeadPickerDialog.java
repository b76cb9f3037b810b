package com.bravano.vvportal.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import cn.syvevik.awBs2e4.R;

/**
 * 换头像：拍照或从相册选
 */
public class HeadPickerDialog extends DialogFragment {
    private HeadPickerListener listener;

    public interface HeadPickerListener {
        void openCameraWithPermission();

        void openGalleryWithPermission();
    }

    public static HeadPickerDialog newInstance() {
        return new HeadPickerDialog();
    }

    public void setListener(HeadPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setItems(R.array.head_picker, (dialog, which) -> {
            if (which == 0) listener.openCameraWithPermission();
            else listener.openGalleryWithPermission();
        }).create();
    }
}
