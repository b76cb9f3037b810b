package com.bravano.vvportal.activity;

import android.app.AlertDialog;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.reader.ReaderPage;

/**
 * 阅读页的基类：试读、预览时提示登录或购买。登录和购买不在阅读页里完成，确认后关闭阅读页回到书的页面。
 */
public class ViewerBaseActivity extends BaseActivity {
    private AlertDialog promptDialog;

    public void openLogin() {
        prompt(getString(R.string.viewer_login_to_read), R.string.viewer_go_login);
    }

    public void openPurchase(ReaderPage viewerState) {
        prompt(getString(R.string.viewer_buy_to_read, viewerState.book.name, viewerState.limitPage), R.string.viewer_go_buy);
    }

    private void prompt(String message, int positive) {
        if (promptDialog != null && promptDialog.isShowing()) return;
        promptDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positive, (d, w) -> finish())
                .setNegativeButton(R.string.viewer_keep_reading, null)
                .show();
    }
}
