package com.bravano.vvportal.recharge;

import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.fragment.ScreenFragment;

/**
 * 充值（应用的货币名）
 */
public class RechargeFragment extends ScreenFragment {

    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.screen_recharge, BaseApplication.instance.appConfig.coinName);
    }

    @Override
    protected void bindContent(View root) {
    }
}
