package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.dialog.FragmentNavigator;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.event.WxLoginEvent;
import com.bravano.vvportal.loader.ThirdPartyLogin;
import com.bravano.vvportal.login.event.BindMemberEvent;
import com.bravano.vvportal.login.event.LoginChangedEvent;
import com.bravano.vvportal.login.event.LoginFailEvent;
import com.bravano.vvportal.login.event.QqLoginResult;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiResponseParser;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.WorkerResult;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录：账号密码、手机验证码、微信、QQ。第三方账号未绑定时转到绑定手机号，失败时本页显示提示，登录成功（LoginChangedEvent）后关闭本页
 */
public class LoginFragment extends ScreenFragment {

    /** 在后台线程上发的请求 */
    interface Request {
        void send() throws Exception;
    }

    private EditText etAccount, etPassword, etCode;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.login_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void bindContent(View root) {
        etAccount = root.findViewById(R.id.et_login_account);
        etPassword = root.findViewById(R.id.et_login_password);
        etCode = root.findViewById(R.id.et_login_code);
        root.findViewById(R.id.btn_login_account).setOnClickListener(v -> {
            String account = etAccount.getText().toString(), password = etPassword.getText().toString();
            send(tvInfo, R.string.login_fail, () -> ApiRequests.accountLogin(account, password, loginCallback(tvInfo, R.string.login_fail)));
        });
        root.findViewById(R.id.btn_login_send_code).setOnClickListener(v -> sendCode(tvInfo, etAccount));
        root.findViewById(R.id.btn_login_phone).setOnClickListener(v -> {
            String phone = etAccount.getText().toString(), code = etCode.getText().toString();
            if (checkPhone(tvInfo, etAccount)) {
                send(tvInfo, R.string.login_fail, () -> ApiRequests.phoneLogin(phone, code, loginCallback(tvInfo, R.string.login_fail)));
            }
        });
        root.findViewById(R.id.btn_login_wx).setOnClickListener(v ->
                ThirdPartyLogin.sendWxAuthRequest(WXAPIFactory.createWXAPI(requireContext(), BaseApplication.instance.wxAppId(), false), 2));
        root.findViewById(R.id.btn_login_qq).setOnClickListener(v -> {
            Tencent tencent = new Tencent();
            tencent.login(requireActivity(), "all", new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    ThirdPartyLogin.handleQqLogin(tencent, new QqLoginResult(response));
                }

                @Override
                public void onError(UiError e) {
                    ThirdPartyLogin.postLogout();
                }

                @Override
                public void onCancel() {
                    ThirdPartyLogin.postLogout();
                }
            });
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginFail(LoginFailEvent event) {
        tvInfo.setText(R.string.login_fail);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLogin(WxLoginEvent event) {
        if (!event.success) {
            tvInfo.setText(R.string.login_wx_fail);
        }
    }

    // 第三方账号还没有绑定：转到绑定手机号（ThirdPartyLogin 已把该用户存在 bindMember）
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindMember(BindMemberEvent event) {
        FragmentNavigator.showLogin(getParentFragmentManager(), "FRAG_BIND_PHONE", BindPhoneFragment.newInstance(), getContainerId());
    }

    // 登录成功：关掉登录页（连同其上的绑定手机号页）
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginChanged(LoginChangedEvent event) {
        getParentFragmentManager().popBackStack("FRAG_LOGIN", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // 手机号不对时提示
    static boolean checkPhone(TextView info, EditText phone) {
        if (TextViewUtils.isPhoneOrEmail(phone.getText().toString())) {
            return true;
        }
        info.setText(R.string.bind_phone_invalid);
        return false;
    }

    // 给填的手机号发验证码
    static void sendCode(TextView info, EditText phone) {
        if (!checkPhone(info, phone)) {
            return;
        }
        String number = phone.getText().toString();
        send(info, R.string.code_send_fail, () -> ApiRequests.sendSmsCode(number, new ApiCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                DbConnection db = BookDbManager.getInstance().openDatabase();
                try {
                    show(info, ApiResponseParser.checkResponse(db, body, headers), R.string.code_sent, R.string.code_send_fail);
                } catch (Exception e) {
                    onError(e);
                } finally {
                    BookDbManager.getInstance().closeDatabase();
                }
            }

            @Override
            public void onError(Throwable e) {
                ErrorLogger.log(e);
                show(info, null, 0, R.string.code_send_fail);
            }
        }));
    }

    static void send(TextView info, int failRes, Request request) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                request.send();
            } catch (Exception e) {
                ErrorLogger.log(e);
                show(info, null, 0, failRes);
            }
        });
    }

    /**
     * 登录类请求（账号、验证码、绑定手机号）的应答：存下用户并通知登录已换；出错时在 info 上显示服务器的提示，没有提示时显示 failRes
     */
    static ApiCallback loginCallback(TextView info, int failRes) {
        return new ApiCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                DbConnection db = BookDbManager.getInstance().openDatabase();
                try {
                    WorkerResult result = ApiResponseParser.loginUser(db, body, headers);
                    if (result.code == 1 || result.code == 1216) {
                        ThirdPartyLogin.postLoginChanged(false);
                    } else {
                        show(info, result, 0, failRes);
                    }
                } catch (Exception e) {
                    onError(e);
                } finally {
                    BookDbManager.getInstance().closeDatabase();
                }
            }

            @Override
            public void onError(Throwable e) {
                ErrorLogger.log(e);
                show(info, null, 0, failRes);
            }
        };
    }

    // 成功时显示 okRes，失败时显示服务器的提示或 failRes
    private static void show(TextView info, WorkerResult result, int okRes, int failRes) {
        BaseApplication.instance.getMainExecutor().execute(() -> {
            if (result != null && result.code == 1) {
                info.setText(okRes);
            } else if (result != null && !TextUtils.isEmpty(result.message)) {
                info.setText(result.message);
            } else {
                info.setText(failRes);
            }
        });
    }
}
