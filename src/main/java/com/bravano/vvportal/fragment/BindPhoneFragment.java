package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.login.event.LoginChangedEvent;
import com.bravano.vvportal.parser.ApiRequests;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定手机号：第三方账号还没有绑定（BaseApplication.bindMember）时，填手机号、获取验证码、填验证码后绑定，
 * 成功即以绑定后的用户登录；手机号不对、验证码错时本页提示
 */
public class BindPhoneFragment extends ScreenFragment {

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.bind_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bind_phone;
    }

    @Override
    protected void bindContent(View root) {
        EditText etPhone = root.findViewById(R.id.et_bind_phone);
        EditText etCode = root.findViewById(R.id.et_bind_code);
        root.findViewById(R.id.btn_bind_send_code).setOnClickListener(v -> LoginFragment.sendCode(tvInfo, etPhone));
        root.findViewById(R.id.btn_bind).setOnClickListener(v -> {
            String phone = etPhone.getText().toString(), code = etCode.getText().toString();
            if (LoginFragment.checkPhone(tvInfo, etPhone)) {
                LoginFragment.send(tvInfo, R.string.bind_fail, () -> {
                    if (!ApiRequests.bindPhone(phone, code, LoginFragment.loginCallback(tvInfo, R.string.bind_fail))) {
                        throw new IllegalStateException("no network");
                    }
                });
            }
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

    // 绑定成功：关掉本页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginChanged(LoginChangedEvent event) {
        getParentFragmentManager().popBackStack("FRAG_BIND_PHONE", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
