package com.bravano.vvportal.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.AppActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dialog.FragmentNavigator;
import com.bravano.vvportal.fragment.BindPhoneFragment;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 应用内页面的基类：提示、权限说明，以及其上弹出页（个人资料、我的班级、购买记录）的返回
 */
public class BaseActivity extends AppActivity {

    // 阅读类页面（书籍、音视频）由子类返回 true
    public boolean isReaderActivity() {
        return false;
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showNetworkError() {
        showToast(R.string.book_store_net_fail);
    }

    public void onDataLoadError() {
        showToast(R.string.data_load_error);
    }

    /**
     * 申请权限前说明用途：继续则申请，取消则放弃
     */
    public void showPermissionRationale(int msgRes, Context context, List<String> permissions, RequestExecutor executor) {
        new AlertDialog.Builder(context)
                .setMessage(msgRes)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_continue, (dialog, which) -> executor.execute())
                .setNegativeButton(R.string.permission_cancel, (dialog, which) -> executor.cancel())
                .show();
    }

    // 弹出页标题栏的颜色：应用主题的背景色（0 时用标题栏自己的）
    public int getTitleStyle() {
        return BaseApplication.instance.theme.bgColor;
    }

    // 弹出页的返回：关掉最上面的一页
    public void onPopupReturn() {
        getSupportFragmentManager().popBackStack();
    }

    // 第三方账号还没有绑定账号：带着当前用户去绑定手机号
    public void openBindAccount() {
        BaseApplication.instance.bindMember = BaseApplication.instance.getCurrentUser();
        FragmentNavigator.showLogin(getSupportFragmentManager(), "FRAG_BIND_PHONE", BindPhoneFragment.newInstance(), android.R.id.content);
    }
}
