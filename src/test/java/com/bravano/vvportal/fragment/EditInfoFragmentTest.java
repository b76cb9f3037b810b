package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.bookset.AppInitializer;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.loader.ThirdPartyLogin;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.server.ContentServer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import cn.syvevik.awBs2e4.R;

/**
 * 个人资料：改昵称经服务器答复 edit_info_success 后显示；换头像经选图页选图后上传；空昵称被拒，提示修改失败；改密码要原密码相符
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
public class EditInfoFragmentTest {
    private ContentServer server;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        AppPrefs.prefs.edit().clear().commit();
        BaseApplication.instance.appConfig = new AppConfig();
        server = new ContentServer();
        server.pointApp();
        AppInitializer.startTokenInit("", 1L, "Test");
        for (int i = 0; i < 1500 && TextUtils.isEmpty(BaseApplication.instance.appConfig.token); i++) {
            Thread.sleep(20);
        }
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            AppInitializer.restoreMemberSession(db, BaseApplication.instance.appConfig.token, "Test", false);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        for (int i = 0; i < 200 && BaseApplication.instance.getCurrentUser() == null; i++) {
            Thread.sleep(20);
        }
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        EditInfoFragment fragment = EditInfoFragment.newInstance();
        fragment.setCallback(new EditInfoFragment.EditInfoCallback() {
            public void onNickNameChanged() {
            }

            public void onHeadChanged() {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        server.stop();
        RxJavaPlugins.reset();
    }

    // 等后台请求和随后的广播
    private void settle(int requests) throws InterruptedException {
        for (int i = 0; i < 200 && server.received.size() < requests; i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void nickNameChangeReachesTheServerAndIsShown() throws Exception {
        int before = server.received.size();
        EventBus.getDefault().post(new NickNameEvent(1, 3, "小明"));
        settle(before + 1);
        JSONObject request = server.received.get(before);
        assertEquals("72918", request.getString("code"));
        assertEquals("小明", request.getJSONObject("data").getString("nickname"));
        assertEquals("小明", ((TextView) activity.findViewById(R.id.tv_edit_info_nick_name)).getText().toString());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    // 改资料（同一用户）保留本机的购买状态，换了用户才清掉
    @Test
    public void profileEditKeepsThePurchasesUntilTheMemberChanges() throws Exception {
        BookStateListener goods = new BookStateListener(31, 7, 1, 0, 0, 0, 0, 1, 0, 0, 0);
        goods.isBought = 1;
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            BookProductDao.getInstance().savePeriod(db, goods);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        int before = server.received.size();
        EventBus.getDefault().post(new NickNameEvent(1, 3, "小明"));
        settle(before + 1);
        assertEquals("小明", BaseApplication.instance.getCurrentUser().remark);
        db = BookDbManager.getInstance().openDatabase();
        try {
            assertEquals(2, BookProductDao.getInstance().getProductStatus(db, 31));
            ThirdPartyLogin.saveMember(db, new BookItem2(501, 1, 0, 0L, 0.0, "u501", "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
            assertEquals(0, BookProductDao.getInstance().getProductStatus(db, 31));
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void emptyNickNameIsRefused() throws Exception {
        String shown = ((TextView) activity.findViewById(R.id.tv_edit_info_nick_name)).getText().toString();
        EventBus.getDefault().post(new NickNameEvent(1, 3, ""));
        settle(0);
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, ((TextView) activity.findViewById(R.id.tv_edit_info_nick_name)).getText().toString());
    }

    // 修改密码框：填原密码、新密码两次，点确定，等服务器答复后的提示
    private String changePassword(String old, String pwd) throws Exception {
        ModifyPasswordDialog dialog = ModifyPasswordDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "frag_mod_pwd");
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout group = (LinearLayout) ((EditText) dialog.requireDialog().getWindow().getDecorView().findFocus()).getParent();
        ((EditText) group.getChildAt(0)).setText(old);
        ((EditText) group.getChildAt(1)).setText(pwd);
        ((EditText) group.getChildAt(2)).setText(pwd);
        int before = server.received.size();
        ((AlertDialog) dialog.requireDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(before + 1);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordChangeNeedsTheStoredOldPassword() throws Exception {
        assertEquals("修改成功", changePassword("", "abc12345"));
        assertEquals("修改失败", changePassword("wrong1", "xyz12345"));
        assertEquals("修改成功", changePassword("abc12345", "xyz12345"));
    }

    // 换头像：选相册，选图页选回一张图，上传（72918）并提示修改成功
    @Test
    public void headPickedFromTheGalleryIsUploaded() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // 游客点资料行不理，会员才能换；资料行有防连点（clickInterval），选图库不理 800 ms 内的再次打开
        BaseApplication.instance.getCurrentUser().type = 1;
        Thread.sleep(Math.max(800, BaseApplication.instance.clickInterval));
        activity.findViewById(R.id.rl_edit_info_head).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // 权限的复查在后台线程上，之后才打开选图页
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File png = new File(activity.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia picture = new LocalMedia();
        picture.setCutPath(png.getPath());
        int before = server.received.size();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picture))));
        settle(before + 1);
        assertEquals("72918", server.received.get(before).getString("code"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }
}
