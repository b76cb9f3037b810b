package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;
import com.bravano.vvportal.parser.WorkerResult;

import java.util.Map;

/**
 * 激活页（首页标题栏进入时为独立页）：输入激活码提交（72928），显示结果
 */
public class ActivateFragment extends ScreenFragment {

    public static ActivateFragment newInstance(boolean independent) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_INDEPENDENT", independent);
        ActivateFragment fragment = new ActivateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_activate);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activate;
    }

    @Override
    protected void bindContent(View root) {
        EditText etCode = root.findViewById(R.id.et_activate_code);
        root.findViewById(R.id.btn_activate).setOnClickListener(v -> {
            String code = etCode.getText().toString().trim();
            if (code.isEmpty()) {
                tvInfo.setText(R.string.activate_hint);
                return;
            }
            BaseApplication.instance.executor.execute(() -> activate(root, code));
        });
    }

    // 在后台提交激活码，应答的状态显示为提示：成功、服务器的提示（1108）或失败码
    private void activate(View root, String code) {
        try {
            ApiRequests.activateCode(code, new ApiCallback() {
                @Override
                public void onSuccess(String body, Map<String, String> params) {
                    WorkerResult result;
                    try {
                        result = ApiResponseParser.parseResult(BookDbManager.getInstance().openDatabase(), body, params);
                    } catch (Exception e) {
                        onError(e);
                        return;
                    } finally {
                        BookDbManager.getInstance().closeDatabase();
                    }
                    root.post(() -> {
                        if (!isAdded()) return;
                        if (result.code == 1) {
                            tvInfo.setText(R.string.activate_success);
                        } else if (result.message != null && !result.message.isEmpty()) {
                            tvInfo.setText(result.message);
                        } else {
                            tvInfo.setText(getString(R.string.activate_fail, result.code));
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    ErrorLogger.log(e);
                    root.post(() -> {
                        if (isAdded()) tvInfo.setText(R.string.book_store_server_fail);
                    });
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
