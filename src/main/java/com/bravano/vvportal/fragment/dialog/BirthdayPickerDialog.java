package com.bravano.vvportal.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * 选生日（毫秒，0 为未设置时从今天起选），选定后发 DatePickedEvent
 */
public class BirthdayPickerDialog extends DialogFragment {

    public static BirthdayPickerDialog newInstance(long birthday, int type) {
        Bundle args = new Bundle();
        args.putLong("birthday", birthday);
        args.putInt("type", type);
        BirthdayPickerDialog dialog = new BirthdayPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        long birthday = requireArguments().getLong("birthday");
        if (birthday > 0) c.setTimeInMillis(birthday);
        int type = requireArguments().getInt("type");
        return new DatePickerDialog(requireContext(), (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day, 0, 0, 0);
            EventBus.getDefault().post(new DatePickedEvent(type, picked.getTime()));
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
