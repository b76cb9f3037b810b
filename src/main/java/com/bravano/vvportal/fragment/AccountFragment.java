package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.syvevik.awBs2e4.R;

import com.blankj.utilcode.util.CollectionUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.dialog.FragmentNavigator;
import com.bravano.vvportal.fragment.dialog.OrgPickerDialog;
import com.bravano.vvportal.personal.PersonalButtonRecharge;
import com.bravano.vvportal.login.event.LoginChangedEvent;
import com.bravano.vvportal.personal.PureWebActivity;
import com.bravano.vvportal.preference.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心：顶部是昵称（点开个人资料）与充值按钮，下面按应用配置列出菜单，点开书架、购买记录、我的笔记、设置、问答、收藏、我的机构、我的班级、意见反馈；
 * 游客在菜单最上面有登录，登录后按新用户刷新
 */
public class AccountFragment extends ScreenFragment implements EditInfoFragment.EditInfoCallback {
    // 游客的登录项（应用菜单里没有这一类）
    private static final int MENU_LOGIN = 0;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_mine);
    }

    @Override
    protected void bindContent(View root) {
        onNickNameChanged();
        tvInfo.setOnClickListener(v -> FragmentNavigator.showEditInfo(getParentFragmentManager(), "FRAG_EDIT_INFO", this, fragmentListener, getContainerId()));
        List<AppInfoBean.MenuEntry> menu = AppInfoBean.MenuEntry.createMenu();
        if (BaseApplication.instance.getCurrentUser() == null || BaseApplication.instance.getCurrentUser().isGuest()) {
            menu.add(0, new AppInfoBean.MenuEntry(MENU_LOGIN, getString(R.string.login_title), 0, null));
        }
        List<String> labels = new ArrayList<>();
        for (AppInfoBean.MenuEntry entry : menu) {
            labels.add(entry.label);
        }
        setItems(labels);
        lvItems.setOnItemClickListener((parent, view, position, id) -> openMenu(menu.get(position).menuType));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 充值按钮：打开充值页
        PersonalButtonRecharge recharge = new PersonalButtonRecharge(requireContext());
        recharge.setOnClickListener(v -> FragmentNavigator.showRecharge(getParentFragmentManager(), getContainerId()));
        ((ViewGroup) view).addView(recharge, 2);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    // 登录用户换了：昵称和菜单按新用户
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginChanged(LoginChangedEvent event) {
        bindContent(requireView());
    }

    private void openMenu(int menuType) {
        switch (menuType) {
            case MENU_LOGIN:
                FragmentNavigator.showLogin(getParentFragmentManager(), "FRAG_LOGIN", LoginFragment.newInstance(), getContainerId());
                break;
            case 1:
                FragmentNavigator.showShelf(getParentFragmentManager(), "FRAG_SHELF", fragmentListener, getContainerId());
                break;
            case 2:
                FragmentNavigator.showOption(getParentFragmentManager(), "FRAG_OPTION", fragmentListener, getContainerId());
                break;
            case 4:
                FragmentNavigator.showNoteList(getParentFragmentManager(), "FRAG_NOTE_LIST", getContainerId());
                break;
            case 5:
                FragmentNavigator.showQuestion(getParentFragmentManager(), "FRAG_QUESTION", null, fragmentListener, getContainerId());
                break;
            case 6:
                FragmentNavigator.showPurchaseList(getParentFragmentManager(), "FRAG_PURCHASE_LIST", getContainerId());
                break;
            case 9:
                // 我的机构：有机构时切换当前机构
                if (CollectionUtils.isNotEmpty(BaseApplication.instance.getOrgList().getValue())) {
                    OrgPickerDialog.newInstance().show(getParentFragmentManager(), "frag_org_picker");
                }
                break;
            case 11:
                FragmentNavigator.showClassroom(getParentFragmentManager(), "FRAG_CLASSROOM", getContainerId());
                break;
            case 13:
                FragmentNavigator.showFavorite(getParentFragmentManager(), "FRAG_FAVORITE", fragmentListener, getContainerId());
                break;
            case 14:
                PureWebActivity.start(requireContext(), AppPrefs.getFeedbackUrl(), "FRAG_FEEDBACK");
                break;
        }
    }

    // 个人资料改了昵称：顶部跟着改
    @Override
    public void onNickNameChanged() {
        tvInfo.setText(BaseApplication.instance.getCurrentUser() == null ? "" : BaseApplication.instance.getCurrentUser().remark);
    }

    // 本页不显示头像
    @Override
    public void onHeadChanged() {
    }
}
