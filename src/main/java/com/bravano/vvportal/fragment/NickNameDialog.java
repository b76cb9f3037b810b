package com.bravano.vvportal.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.syvevik.awBs2e4.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改昵称（type 1）、学号（3）、姓名（4）：超过 20 个字不收，确定后发 NickNameEvent
 */
public class NickNameDialog extends DialogFragment {
    static final int MAX_LENGTH = 20;

    public static NickNameDialog newInstance(String content, int type) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putInt("type", type);
        NickNameDialog dialog = new NickNameDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = requireArguments().getInt("type");
        EditText input = new EditText(requireContext());
        input.setId(R.id.et_nick_name);
        input.setText(requireArguments().getString("content"));
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // 确定时不自动关闭：修改成功后由资料页关掉
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String content = input.getText().toString().trim();
            if (content.length() > MAX_LENGTH) {
                Toast.makeText(requireContext(), R.string.nick_name_too_long, Toast.LENGTH_SHORT).show();
            } else {
                EventBus.getDefault().post(new NickNameEvent(type, type == 1 ? 3 : type == 3 ? 5 : 6, content));
            }
        }));
        return dialog;
    }
}
