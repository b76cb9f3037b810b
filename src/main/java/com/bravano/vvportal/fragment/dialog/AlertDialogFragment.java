package com.bravano.vvportal.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

/**
 * 提示对话框：标题、内容（特殊提示另附联系电话与邮箱），确定/否/取消按钮，按钮结果交给 Callback
 */
public class AlertDialogFragment extends DialogFragment {
    private Callback callback;

    public interface Callback {
        // which：DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE / BUTTON_NEUTRAL（取消）
        void onAlertButton(String tag, int which);
    }

    public static AlertDialogFragment newInstance(String tag, String title, String message, String yesText, String noText, boolean cancelable, boolean cancelOnTouchOutside) {
        return newInstance(tag, title, message, yesText, noText, null, cancelable, cancelOnTouchOutside);
    }

    public static AlertDialogFragment newInstance(String tag, String title, String message, String yesText, String noText, String cancelText, boolean cancelable, boolean cancelOnTouchOutside) {
        Bundle args = new Bundle();
        args.putString("KEY_TAG", tag);
        args.putString("KEY_TITLE", title);
        args.putString("KEY_MESSAGE", message);
        args.putString("KEY_YES", yesText);
        args.putString("KEY_NO", noText);
        args.putString("KEY_CANCEL", cancelText);
        args.putBoolean("KEY_OUTSIDE", cancelOnTouchOutside);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // 特殊提示：附上消息与联系方式
    public void setExtra(String message, String phone, int nativeBookId, String email) {
        getArguments().putString("KEY_EXTRA", TextUtils.join("\n", new String[]{message, phone, email}));
    }

    // 权限已授予时只剩“确定”
    public void setGranted(boolean granted) {
        getArguments().putBoolean("KEY_GRANTED", granted);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args.getString("KEY_MESSAGE");
        if (args.containsKey("KEY_EXTRA")) {
            message = (message == null ? "" : message + "\n") + args.getString("KEY_EXTRA");
        }
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (callback != null) callback.onAlertButton(args.getString("KEY_TAG"), which);
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("KEY_TITLE"))
                .setMessage(message)
                .setPositiveButton(args.getString("KEY_YES"), listener);
        if (!args.getBoolean("KEY_GRANTED") && args.getString("KEY_NO") != null) {
            builder.setNegativeButton(args.getString("KEY_NO"), listener);
        }
        if (args.getString("KEY_CANCEL") != null) {
            builder.setNeutralButton(args.getString("KEY_CANCEL"), listener);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(args.getBoolean("KEY_OUTSIDE"));
        return dialog;
    }
}
