package com.bravano.vvportal.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;

import java.util.Map;

/**
 * 修改密码：原密码、新密码两次；新密码按密码规则检查后提交服务器
 */
public class ModifyPasswordDialog extends DialogFragment {

    public static ModifyPasswordDialog newInstance() {
        return new ModifyPasswordDialog();
    }

    private EditText field(LinearLayout group, int hint) {
        EditText input = new EditText(requireContext());
        input.setHint(hint);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        group.addView(input);
        return input;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout group = new LinearLayout(requireContext());
        group.setOrientation(LinearLayout.VERTICAL);
        EditText old = field(group, R.string.pwd_old);
        EditText pwd = field(group, R.string.pwd_new);
        EditText again = field(group, R.string.pwd_again);
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(group)
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String newPwd = pwd.getText().toString();
            if (TextViewUtils.isBadPasswordLength(newPwd) || TextViewUtils.isWeakPassword(newPwd)) {
                toast(R.string.pwd_rule);
            } else if (!newPwd.equals(again.getText().toString())) {
                toast(R.string.pwd_mismatch);
            } else {
                submit(old.getText().toString(), newPwd);
            }
        }));
        return dialog;
    }

    private void toast(int resId) {
        Toast.makeText(BaseApplication.instance, resId, Toast.LENGTH_SHORT).show();
    }

    private void submit(String oldPwd, String newPwd) {
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(String responseBody, Map<String, String> headers) {
                DbConnection db = BookDbManager.getInstance().openDatabase();
                try {
                    boolean ok = ApiResponseParser.checkResponse(db, responseBody, headers).code == 1;
                    BaseApplication.instance.getMainExecutor().execute(() -> {
                        toast(ok ? R.string.modify_success : R.string.modify_fail);
                        if (ok) dismissAllowingStateLoss();
                    });
                } catch (Exception e) {
                    onError(e);
                } finally {
                    BookDbManager.getInstance().closeDatabase();
                }
            }

            @Override
            public void onError(Throwable e) {
                ErrorLogger.log(e);
                BaseApplication.instance.getMainExecutor().execute(() -> toast(R.string.modify_fail));
            }
        };
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.modifyPassword(oldPwd, newPwd, callback);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }
}
