package com.bravano.vvportal.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import cn.syvevik.awBs2e4.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 选性别：男 1、女 2
 */
public class GenderPickerDialog extends DialogFragment {

    public static GenderPickerDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        GenderPickerDialog dialog = new GenderPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = requireArguments().getInt("type");
        String[] genders = {getString(R.string.gender_male), getString(R.string.gender_female)};
        return new AlertDialog.Builder(requireContext())
                .setItems(genders, (dialog, which) -> EventBus.getDefault().post(new GenderPickedEvent(type, which + 1))).create();
    }
}
