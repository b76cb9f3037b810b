package com.bravano.vvportal.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import cn.syvevik.awBs2e4.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 选地区（省份）
 */
public class ProvincePickerDialog extends DialogFragment {

    public static ProvincePickerDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        ProvincePickerDialog dialog = new ProvincePickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = requireArguments().getInt("type");
        String[] provinces = getResources().getStringArray(R.array.province);
        return new AlertDialog.Builder(requireContext())
                .setItems(provinces, (dialog, which) -> EventBus.getDefault().post(new ProvincePickedEvent(type, provinces[which]))).create();
    }
}
