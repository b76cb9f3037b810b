package com.bravano.vvportal.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.bookset.AppInitializer;
import com.bravano.vvportal.database.BaseDatabase;
import com.bravano.vvportal.database.dao.UserDataDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.insert.BookInsertDao;
import com.bravano.vvportal.datasource.bean.SyncState;
import com.bravano.vvportal.event.WxLoginEvent;
import com.bravano.vvportal.login.event.BindMemberEvent;
import com.bravano.vvportal.login.event.LoginChangedEvent;
import com.bravano.vvportal.login.event.LoginFailEvent;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.RequestParams;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.server.ContentServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.syvevik.awBs2e4.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLHandshakeException;

/**
 * 微信登录：应用发出授权请求，微信 App 把授权结果交给 WXEntryActivity，经替代的微信开放平台和内容服务器登录
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
public class ThirdPartyLoginTest {
    private final BaseApplication app = BaseApplication.instance;
    // 和真实线程池一样：任务在调用方返回后、在另一线程上执行
    private final PausedExecutorService executor = new PausedExecutorService();
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };
    private ContentServer server;
    private ActivityController<BookStoreActivity> launcher;

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // 设置是静态的，跨测试保留：清掉上一个测试的，应用的 token 也随之清空
        AppPrefs.prefs.edit().clear().commit();
        AppPrefs.applyAppInfoToApp();
        server = new ContentServer();
        server.pointApp();
        app.executor = executor;
        EventBus.getDefault().register(this);
        BroadcastHelper.registerReceiver(receiver, new IntentFilter("global_login_notify"));
        // 启动页：token、游客、应用信息
        launcher = Robolectric.buildActivity(BookStoreActivity.class).setup();
        settle();
        assertTrue(app.getCurrentUser().isGuest());
    }

    @After
    public void tearDown() {
        launcher.destroy();
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(receiver);
        executor.shutdown();
        server.stop();
        RxJavaPlugins.reset();
    }

    private void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    private List<Class<?>> eventTypes() {
        List<Class<?>> types = new ArrayList<>();
        for (Object event : events) {
            types.add(event.getClass());
        }
        return types;
    }

    // 应用发出授权请求，返回微信 App 收到的请求
    private SendAuth.Req requestAuth() {
        ThirdPartyLogin.sendWxAuthRequest(WXAPIFactory.createWXAPI(app, app.wxAppId(), false), 2);
        return new SendAuth.Req(shadowOf(app).getNextStartedActivity().getExtras());
    }

    // 微信 App 一方：把授权结果按微信的协议（SDK 的 MMessageActV2）交给应用的 WXEntryActivity
    private void deliver(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        ResolveInfo entry = app.getPackageManager().resolveActivity(intent, 0);
        assertTrue(entry.activityInfo.exported);
        Robolectric.buildActivity(WXEntryActivity.class, intent).create();
        settle();
    }

    private void signIn(String nickname) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = requestAuth().state;
        resp.code = server.wxAuthorize(nickname, "Zhejiang", 2);
        deliver(resp);
    }

    @Test
    public void weChatAccountIsBoundThenSignsInAsTheSavedMember() throws Exception {
        signIn("小读者");
        // 未绑定：带着微信资料去绑定手机号
        assertEquals(Arrays.asList(BindMemberEvent.class), eventTypes());
        BookItem2 bind = app.bindMember;
        assertEquals("小读者", bind.remark);
        assertEquals(11, bind.flag);
        assertEquals(2, bind.subType);
        assertTrue(app.getCurrentUser().isGuest());
        assertTrue(broadcasts.isEmpty());
        ApiCallback failOnError = new ApiCallback() {
            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        };
        ApiRequests.sendSmsCode("13800000000", failOnError);
        assertTrue(ApiRequests.thirdUserLogin(RequestParams.createThirdPartyProfileRequest(bind.url, bind.unionId, bind.type, bind.flag,
                bind.subType, bind.remark, app.bindAvatar, "13800000000", server.sms.get("13800000000"), "72922"), failOnError));

        events.clear();
        signIn("小读者");
        assertEquals(Arrays.asList(LoginChangedEvent.class), eventTypes());
        BookItem2 member = app.getCurrentUser();
        assertFalse(member.isGuest());
        assertEquals("小读者", member.remark);
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            assertEquals(member.id, UserDataDao.getInstance().findMembers(db)[0].id);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        assertEquals(2, app.getOrgList().getValue().size());
        // 首页收到登录通知，按新用户重新读取（只在登录之后）
        assertTrue(broadcasts.contains("global_login_notify"));
    }

    // 用户拒绝、不是本应用发出的请求、授权码被重复使用：都以登录失败结束，不保存用户
    @Test
    public void refusedForgedOrReplayedAuthorizationLogsOut() throws Exception {
        List<Class<?>> logout = Arrays.asList(LoginFailEvent.class, WxLoginEvent.class);
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.state = requestAuth().state;
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        deliver(denied);
        assertEquals(logout, eventTypes());
        assertFalse(((WxLoginEvent) events.get(1)).success);

        events.clear();
        SendAuth.Resp forged = new SendAuth.Resp();
        forged.state = "forged";
        forged.code = server.wxAuthorize("读者", "Beijing", 1);
        deliver(forged);
        assertEquals(logout, eventTypes());
        assertTrue(server.received.stream().noneMatch(r -> r.optString("code").startsWith("/sns/")));

        SendAuth.Resp first = new SendAuth.Resp();
        first.state = requestAuth().state;
        first.code = forged.code;
        deliver(first);
        events.clear();
        SendAuth.Resp replayed = new SendAuth.Resp();
        replayed.state = requestAuth().state;
        replayed.code = forged.code;
        deliver(replayed);
        assertEquals(logout, eventTypes());
        assertTrue(app.getCurrentUser().isGuest());
    }

    @Test
    public void orgListIsSyncedOnceWithinItsPeriod() {
        BookItem2 member = new BookItem2(501, 1, 0, 0L, 0.0, "u501", "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L);
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            ThirdPartyLogin.saveMember(db, member);
            int requests = server.received.size();
            assertEquals(2, app.getOrgList().getValue().size());
            // 再次启动：一个月内从本地取，选中的机构不变
            app.setOrgList(null);
            assertTrue(AppInitializer.restoreMemberSession(db, app.appConfig.token, "Test", false));
            assertEquals(requests, server.received.size());
            assertEquals(2, app.getOrgList().getValue().size());
            assertEquals(501, app.getCurrentOrg().getValue().getEnterpriseId());
            // 超过一个月：重新请求
            BaseDatabase.getInstance(app).syncStateDao().insert(new SyncState(1, System.currentTimeMillis() - 31 * 24 * 3600 * 1000L, 501));
            assertTrue(AppInitializer.restoreMemberSession(db, app.appConfig.token, "Test", false));
            assertEquals(requests + 1, server.received.size());
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }

    // 本机存着会员却没有同步记录（如换了手机）：启动时不强制也去取机构列表
    @Test
    public void orgListIsFetchedForAMemberNeverSynced() {
        BookInsertDao.insertMember(new BookItem2(502, 1, 0, 0L, 0.0, "u502", "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            assertTrue(AppInitializer.restoreMemberSession(db, app.appConfig.token, "Test", false));
            assertEquals(2, app.getOrgList().getValue().size());
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
    }

    // https 握手失败：不改走明文 http，也不重试
    @Test
    public void failedHandshakeKeepsHttps() {
        assertFalse(ApiRequests.checkErrorCause(new SSLHandshakeException("handshake failed")));
        assertTrue(AppPrefs.isRequestSsl());
    }
}
