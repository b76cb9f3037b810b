package com.bravano.vvportal.fragment;

import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.dialog.FragmentNavigator;

import java.util.Arrays;

/**
 * 设置：个人资料、宝宝信息、充值、推广、切换书城、我的培训、激活、消息盒子
 */
public class OptionFragment extends ScreenFragment {

    public static OptionFragment newInstance() {
        return new OptionFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.settings);
    }

    @Override
    protected void bindContent(View root) {
        setItems(Arrays.asList(getResources().getStringArray(R.array.option_items)));
        lvItems.setOnItemClickListener((parent, view, position, id) -> open(position));
    }

    private void open(int position) {
        int layout = getContainerId();
        switch (position) {
            case 0:
                FragmentNavigator.showEditInfo(getParentFragmentManager(), "FRAG_EDIT_INFO", (EditInfoFragment.EditInfoCallback) getParentFragmentManager().findFragmentByTag("FRAG_ACCOUNT"), fragmentListener, layout);
                break;
            case 1:
                FragmentNavigator.showBabyInfoChange(getParentFragmentManager(), "FRAG_BABY_INFO", layout);
                break;
            case 2:
                FragmentNavigator.showRecharge(getParentFragmentManager(), layout);
                break;
            case 3:
                FragmentNavigator.showPromo(getParentFragmentManager(), "FRAG_PROMO", fragmentListener, layout);
                break;
            case 4:
                FragmentNavigator.showToggle(getParentFragmentManager(), "FRAG_TOGGLE", false, fragmentListener, layout);
                break;
            case 5:
                FragmentNavigator.showMyTraining(getParentFragmentManager(), "FRAG_MY_TRAINING", layout);
                break;
            case 6:
                FragmentNavigator.showActivate(getParentFragmentManager(), "FRAG_ACTIVATE", fragmentListener, layout);
                break;
            case 7:
                FragmentNavigator.showMessage(getParentFragmentManager(), "FRAG_MESSAGE_BOX", true, fragmentListener, layout);
                break;
        }
    }
}
