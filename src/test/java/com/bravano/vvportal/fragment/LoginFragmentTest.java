package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.personal.PersonalButtonRecharge;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.server.ContentServer;
import com.bravano.vvportal.server.WeChatApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.syvevik.awBs2e4.R;

/**
 * 游客从 我的 -> 登录：微信（第一次经绑定手机号）、账号、QQ；出错时登录页、绑定页上的提示；账号用户的修改密码
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
public class LoginFragmentTest {
    private ContentServer server;
    private ActivityController<BookStoreActivity> controller;
    private BookStoreActivity activity;

    @Before
    public void setUp() throws Exception {
        AppPrefs.prefs.edit().clear().commit();
        BaseApplication.instance.appConfig = new AppConfig();
        server = new ContentServer();
        server.pointApp();
        controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        activity = controller.get();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAG_PAGE_REC") != null);
        // 我的 -> 登录
        activity.findViewById(R.id.btn_title_menu).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("登录", menu().getItemAtPosition(0));
        menu().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws InterruptedException {
        controller.pause().stop().destroy();
        BaseApplication.instance.executor.shutdown();
        BaseApplication.instance.executor.awaitTermination(20, TimeUnit.SECONDS);
        server.stop();
        RxJavaPlugins.reset();
        AppPrefs.prefs.edit().clear().commit();
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private ListView menu() {
        return activity.getSupportFragmentManager().findFragmentByTag("FRAG_ACCOUNT").requireView().findViewById(R.id.lv_screen);
    }

    private View screen(String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    // 点该页上的按钮，等到该页的提示为 expected
    private void clickFor(String tag, int button, String expected) throws InterruptedException {
        TextView info = screen(tag).findViewById(R.id.tv_screen_info);
        info.setText("");
        screen(tag).findViewById(button).performClick();
        runUntil(() -> expected.equals(info.getText().toString()));
        assertEquals(expected, info.getText().toString());
    }

    private void type(String tag, int field, String text) {
        ((EditText) screen(tag).findViewById(field)).setText(text);
    }

    // 登录页关掉，我的 顶部是 nickname，菜单里不再有登录
    private void assertSignedInAs(String nickname) throws InterruptedException {
        runUntil(() -> screen("FRAG_LOGIN") == null && nickname.equals(BaseApplication.instance.getCurrentUser().remark));
        TextView header = screen("FRAG_ACCOUNT").findViewById(R.id.tv_screen_info);
        assertEquals(nickname, header.getText().toString());
        assertEquals(activity.getString(R.string.my_shelf), menu().getItemAtPosition(0));
        // 按新用户刷新的是昵称和菜单，充值按钮仍只有一个
        ViewGroup account = (ViewGroup) screen("FRAG_ACCOUNT");
        int recharges = 0;
        for (int i = 0; i < account.getChildCount(); i++) if (account.getChildAt(i) instanceof PersonalButtonRecharge) recharges++;
        assertEquals(1, recharges);
    }

    @Test
    public void weChatSignInFirstBindsAPhoneNumber() throws Exception {
        screen("FRAG_LOGIN").findViewById(R.id.btn_login_wx).performClick();
        assertTrue(WeChatApp.answer(server, "小读者"));
        runUntil(() -> screen("FRAG_BIND_PHONE") != null);
        clickFor("FRAG_BIND_PHONE", R.id.btn_bind, "请输入正确的手机号");
        type("FRAG_BIND_PHONE", R.id.et_bind_phone, "13800000000");
        clickFor("FRAG_BIND_PHONE", R.id.btn_bind_send_code, "验证码已发送");
        String code = server.sms.get("13800000000");
        type("FRAG_BIND_PHONE", R.id.et_bind_code, code.equals("000000") ? "111111" : "000000");
        clickFor("FRAG_BIND_PHONE", R.id.btn_bind, "验证码错误");
        type("FRAG_BIND_PHONE", R.id.et_bind_code, code);
        screen("FRAG_BIND_PHONE").findViewById(R.id.btn_bind).performClick();
        assertSignedInAs("小读者");
        assertEquals(null, screen("FRAG_BIND_PHONE"));
        assertFalse(BaseApplication.instance.getCurrentUser().isGuest());
    }

    // QQ 这里取不到用户资料、微信上用户拒绝：登录页提示失败；账号密码错、验证码错：服务器的提示
    @Test
    public void failedSignInsAreShownOnTheLoginScreen() throws Exception {
        clickFor("FRAG_LOGIN", R.id.btn_login_qq, "登录失败");
        screen("FRAG_LOGIN").findViewById(R.id.btn_login_wx).performClick();
        assertTrue(WeChatApp.answer(server, null));
        runUntil(() -> "微信登录失败".equals(((TextView) screen("FRAG_LOGIN").findViewById(R.id.tv_screen_info)).getText().toString()));
        assertEquals("微信登录失败", ((TextView) screen("FRAG_LOGIN").findViewById(R.id.tv_screen_info)).getText().toString());
        type("FRAG_LOGIN", R.id.et_login_account, "reader01");
        type("FRAG_LOGIN", R.id.et_login_password, "wrong1");
        clickFor("FRAG_LOGIN", R.id.btn_login_account, "账号或密码错误");
        type("FRAG_LOGIN", R.id.et_login_account, "13900000000");
        type("FRAG_LOGIN", R.id.et_login_code, "000000");
        clickFor("FRAG_LOGIN", R.id.btn_login_phone, "验证码错误");
        assertTrue(BaseApplication.instance.getCurrentUser().isGuest());
    }

    // 账号登录后 个人资料 有修改密码：原密码不符失败，相符成功
    @Test
    public void accountMemberChangesThePasswordFromTheProfile() throws Exception {
        type("FRAG_LOGIN", R.id.et_login_account, "reader01");
        type("FRAG_LOGIN", R.id.et_login_password, "abc12345");
        screen("FRAG_LOGIN").findViewById(R.id.btn_login_account).performClick();
        assertSignedInAs("书友");
        screen("FRAG_ACCOUNT").findViewById(R.id.tv_screen_info).performClick();
        ShadowLooper.idleMainLooper();
        View row = screen("FRAG_EDIT_INFO").findViewById(R.id.rl_edit_info_modify_password);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("修改失败", changePassword("wrong1", "xyz12345"));
        assertEquals("修改成功", changePassword("abc12345", "xyz12345"));
    }

    private String changePassword(String old, String pwd) throws InterruptedException {
        ModifyPasswordDialog dialog = (ModifyPasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("frag_mod_pwd");
        assertNotNull(dialog);
        LinearLayout group = (LinearLayout) ((EditText) dialog.requireDialog().getWindow().getDecorView().findFocus()).getParent();
        ((EditText) group.getChildAt(0)).setText(old);
        ((EditText) group.getChildAt(1)).setText(pwd);
        ((EditText) group.getChildAt(2)).setText(pwd);
        ShadowToast.reset();
        ((AlertDialog) dialog.requireDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
