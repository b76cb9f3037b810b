package com.bravano.vvportal.bookset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.database.BaseDatabase;
import com.bravano.vvportal.database.dao.UserDataDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.loader.ThirdPartyLogin;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;
import com.bravano.vvportal.parser.RequestParams;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 启动流程经真实的 ApiRequests 请求替代服务器：token、游客、应用信息、机构与培训，以及应拒收的应答
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
public class AppInitializerTest {
    private static final String LABEL = "Test";

    private final BaseApplication app = BaseApplication.instance;
    private final List<String> actions = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction().replace(LABEL, ""));
        }
    };
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // 设置是静态的，跨测试保留：清掉上一个测试的
        AppPrefs.prefs.edit().clear().commit();
        server = new ContentServer();
        server.pointApp();
        // 线程池里的任务在调用线程上执行
        app.executor = new AbstractExecutorService() {
            public void execute(Runnable command) {
                command.run();
            }

            public void shutdown() {
            }

            public List<Runnable> shutdownNow() {
                return new ArrayList<>();
            }

            public boolean isShutdown() {
                return false;
            }

            public boolean isTerminated() {
                return false;
            }

            public boolean awaitTermination(long timeout, TimeUnit unit) {
                return true;
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"APP_INIT_TOKEN_SUCCESS", "APP_INIT_MEMBER_SUCCESS", "APP_INIT_NET_FAIL",
                "APP_INIT_SERVER_FAIL", "app_get_app_info_success", "app_get_app_info_fail"}) {
            filter.addAction(action + LABEL);
        }
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        server.stop();
        RxJavaPlugins.reset();
    }

    private List<String> received() {
        shadowOf(Looper.getMainLooper()).idle();
        return actions;
    }

    private BookItem2 member(int id, int type) {
        return new BookItem2(id, type, 0, 0L, 0.0, "u" + id, "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L);
    }

    // token → 游客 → 应用信息，各步的广播依次到达
    private void startUp() {
        AppInitializer.startTokenInit("", 1L, LABEL);
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            assertFalse(AppInitializer.restoreMemberSession(db, app.appConfig.token, LABEL, false));
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        AppInitializer.initAppInfo("1", LABEL);
    }

    @Test
    public void startUpGetsTokenGuestAndAppInfo() {
        startUp();
        assertEquals(Arrays.asList("APP_INIT_TOKEN_SUCCESS", "APP_INIT_MEMBER_SUCCESS", "app_get_app_info_success"), received());
        assertEquals(32, app.appConfig.token.length());
        assertEquals(2001, app.appConfig.companyId);
        BookItem2 guest = app.getCurrentUser();
        assertTrue(guest.isGuest());
        // 应用信息已保存：再读出来；一小时内不再请求
        assertTrue(app.appConfig.isReady());
        assertEquals(server.url() + "/h5", AppPrefs.getAppHtmlDomain());
        int requests = server.received.size();
        actions.clear();
        AppInitializer.initAppInfo("1", LABEL);
        assertEquals(Arrays.asList("app_get_app_info_fail"), received());
        assertEquals(requests, server.received.size());
        // 下次启动用保存的游客，不再请求
        app.setCurrentUser(null);
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            assertTrue(AppInitializer.restoreMemberSession(db, app.appConfig.token, LABEL, false));
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        assertEquals(guest.id, app.getCurrentUser().id);
    }

    @Test
    public void signedInMemberGetsItsOrgsAndTheTrainingsOfTheSelectedOrg() {
        startUp();
        app.setCurrentUser(member(501, 1));
        ThirdPartyLogin.syncOrgList(true);
        assertEquals(2, app.getOrgList().getValue().size());
        assertEquals(501, app.getCurrentOrg().getValue().getEnterpriseId());
        AppInitializer.syncMemberData(true);
        assertEquals(2, app.trainingList.size());
        assertEquals(2, BaseDatabase.getInstance(app).trainingDao().findAll(501, 501).size());
        // 同步过的一天内从本地取
        int requests = server.received.size();
        app.setTrainingList(null);
        AppInitializer.syncMemberData(false);
        assertEquals(2, app.trainingList.size());
        assertEquals(requests, server.received.size());
    }

    // 初次登录还没有同步记录：培训列表从服务器取
    @Test
    public void firstSyncOfAMemberFetchesTheTrainings() {
        startUp();
        app.setCurrentUser(member(501, 1));
        ThirdPartyLogin.syncOrgList(true);
        AppInitializer.syncMemberData(false);
        assertEquals(2, app.trainingList.size());
    }

    // 状态 1215：会话被踢，保存的登录用户清掉，回到游客
    @Test
    public void kickedSessionFallsBackToTheGuest() throws Exception {
        startUp();
        BookItem2 guest = app.getCurrentUser();
        app.guestMember = guest;
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            UserDataDao.getInstance().saveUser(db, member(501, 1));
            app.setCurrentUser(member(501, 1));
            app.appConfig.token = "stale";
            BookItem2[] user = {guest};
            ApiRequests.fetchGuestUserId("stale", new ApiCallback() {
                @Override
                public void onSuccess(String body, Map<String, String> params) {
                    try {
                        user[0] = ApiResponseParser.fetchUser(db, body, params);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    throw new AssertionError(e);
                }
            });
            assertNull(user[0]);
            assertNull(UserDataDao.getInstance().findMembers(db)[0]);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        assertEquals(guest.id, app.getCurrentUser().id);
    }

    // 没有绑定手机号的第三方账号：状态 4013，不给用户
    @Test
    public void unboundThirdPartyAccountIsRefused() throws Exception {
        startUp();
        Object[][] result = new Object[1][];
        assertTrue(ApiRequests.thirdUserLogin(RequestParams.createThirdPartyProfileRequest("wx-open-1", "union-1", 4, 1, 1, "读者", null, null, null, "72921"),
                new ApiCallback() {
                    @Override
                    public void onResponse(String body, Map<String, String> params) {
                        try {
                            result[0] = ApiResponseParser.parseUserLogin(params, body);
                        } catch (Exception e) {
                            throw new AssertionError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        throw new AssertionError(e);
                    }
                }));
        assertNull(result[0][0]);
        assertEquals(4013, result[0][1]);
    }

    // 服务器出错返回 HTML 页面：不当作应用信息
    @Test
    public void errorPageIsNotTakenForAppInfo() {
        server.failWithPage("72955");
        startUp();
        assertEquals(Arrays.asList("APP_INIT_TOKEN_SUCCESS", "APP_INIT_MEMBER_SUCCESS", "app_get_app_info_fail"), received());
        assertFalse(app.appConfig.isReady());
    }

    @Test
    public void withoutNetworkEachStepReportsTheFailure() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppInitializer.startTokenInit("", 1L, LABEL);
        AppInitializer.initAppInfo("1", LABEL);
        assertEquals(Arrays.asList("APP_INIT_NET_FAIL", "app_get_app_info_fail"), received());
        assertTrue(server.received.isEmpty());
    }

    // 应用信息里没有 config、没有广告策略：照样解析
    @Test
    public void appInfoWithoutConfigOrAdTacticsIsParsed() throws Exception {
        assertNotNull(ApiResponseParser.parseAppInfo("{\"status\":1,\"app_id\":1536815751}"));
    }
}
