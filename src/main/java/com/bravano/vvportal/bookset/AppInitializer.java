/*
 * Runs app start-up initialization in the background: it requests app info, a token and member
 * data from the server, hands each response to ApiResponseParser for storage, and reports each
 * outcome as a local broadcast whose action is a fixed prefix plus a caller-supplied label.
 * Request methods run on BaseApplication's executor, and their callbacks pass work to verify or
 * load methods that run on the executor again, open a BookDbManager connection, parse, and close
 * it in finally. Member state and the training list are kept on BaseApplication.
 * restoreMemberSession sets the current and guest members, and syncMemberData then either
 * refreshes training data from the server or reads cached rows. Listeners must register for the
 * same suffixed action strings that are sent here.
 */
package com.bravano.vvportal.bookset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.CollectionUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.BaseDatabase;
import com.bravano.vvportal.database.SyncStateDao;
import com.bravano.vvportal.database.dao.UserDataDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.datasource.bean.SyncState;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.dialog.CacheKeyUtils;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.event.AppPathEvent;
import com.bravano.vvportal.event.AppStatusEvent;
import com.bravano.vvportal.training.datasource.TrainingBean;
import com.bravano.vvportal.training.datasource.TrainingDao;
import com.bravano.vvportal.loader.ThirdPartyLogin;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * App 初始化门面
 * 提供 APP 启动时的所有初始化流程（AppInfo、Token、Member、TrainingList 等）
 */
public final class AppInitializer {

    /**
     * Used from the anonymous callbacks below. Unlike the app-info failure, a network failure is
     * sent even when label is empty; a null label makes Java's concatenation end the action with
     * "null".
     */
    static void reportNetFail(final String label) {
        broadcastNetFail(label);
    }

    static void reportAppInfoFail(final String label) {
        broadcastAppInfoFail(label);
    }

    @SuppressLint("CheckResult")
    public static void fetchAppInfo(final String appId, final String label) {
        // The app-info request runs as its own executor task. Success goes to verifyAppInfo and a
        // delivered error goes to the failure broadcast. The catch only covers exceptions thrown
        // while starting the request.
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.fetchAppInfo(appId, new ApiCallback() {
                    @Override
                    public void onSuccess(String responseBody, Map<String, String> headers) {
                        verifyAppInfo(responseBody, label, headers);
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportAppInfoFail(label);
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastAppInfoFail(label);
            }
        });

        // A second, independent task loads the dictionary. A null result is dropped, and no
        // broadcast is sent either way, so callers only hear about the app-info request.
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.loadDictMain()
                        .subscribe((result, throwable) -> {
                            if (result != null) {
                                ApiResponseParser.parseRecordSync(result);
                            }
                        });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    private static void broadcastAppInfoFail(String label) {
        // An empty or null label suppresses the broadcast entirely.
        if (!TextUtils.isEmpty(label)) {
            BroadcastHelper.send(new Intent("app_get_app_info_fail" + label));
        }
    }

    public static void initAppInfo(String id, String label) {
        if (!ApiRequests.isNetworkAvailable()) {
            broadcastAppInfoFail(label);
            return;
        }

        // 距上次获取不足一小时则不再请求
        long timestamp = AppPrefs.getGetAppInfoTime();
        long now = System.currentTimeMillis() / 1000L;
        // Times are compared in seconds. If the stored value is 1000 and now is 4000, the gap is
        // 3000 < 3600, so the request is skipped and reported as a failure so waiting listeners
        // still get an answer. At now = 4600 the fetch goes ahead.
        if (now - timestamp < 3600) {
            broadcastAppInfoFail(label);
            return;
        }

        fetchAppInfo(id, label);
    }

    public static void startTokenInit(String userId, long ts, String label) {
        // Both digests mix the package name, a random UUID and the current milliseconds, so every
        // call yields fresh values. The second digest also appends the fixed string.
        String rawToken = BaseApplication.instance.getPackageName() + UUID.randomUUID().toString() + System.currentTimeMillis();
        String md5Token = CacheKeyUtils.md5(rawToken);
        String tokenEntry = "1536815751";
        String rawEntry = BaseApplication.instance.getPackageName() + UUID.randomUUID().toString() + System.currentTimeMillis() + tokenEntry;
        String md5Entry = CacheKeyUtils.md5(rawEntry);

        // When userId or label is null, nothing is requested and nothing is broadcast.
        if (userId != null && label != null) {
            String entryCode = String.valueOf(ts);
            // Argument positions matter here. The decimal form of ts fills requestToken's label
            // parameter, and the caller's label fills extra, which becomes the suffix of every
            // broadcast for this request.
            requestToken(userId, md5Token, md5Entry, entryCode, label);
        }
    }

    private static void requestToken(final String userId, final String token, final String id, final String label, final String extra) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                // Connectivity is checked on the executor thread. Being offline and exceptions
                // thrown here both produce the net-fail broadcast suffixed with extra.
                if (ApiRequests.isNetworkAvailable()) {
                    ApiRequests.setToken(id, token, userId, new ApiCallback() {
                        @Override
                        public void onSuccess(String responseBody, Map<String, String> headers) {
                            verifyToken(headers, responseBody, token, id, label, extra);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ErrorLogger.log(e);
                            reportNetFail(extra);
                        }
                    });
                } else {
                    broadcastNetFail(extra);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastNetFail(extra);
            }
        });
    }

    private static void broadcastNetFail(String label) {
        // There is no empty check, so the action is sent even for an empty suffix.
        BroadcastHelper.send(new Intent("APP_INIT_NET_FAIL" + label));
    }

    private static void verifyAppInfo(String responseBody, final String label, Map<String, String> headers) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection holder = BookDbManager.getInstance().openDatabase();
            try {
                // On success, the org list sync is also started with false.
                if (ApiResponseParser.fetchAndSaveAppInfo(holder, responseBody, headers).isSuccess()) {
                    broadcastAppInfoSuccess(label);
                    ThirdPartyLogin.syncOrgList(false);
                } else {
                    broadcastAppInfoFail(label);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastAppInfoFail(label);
            } finally {
                // Closing in finally pairs this task's openDatabase with exactly one
                // closeDatabase, even when parsing throws.
                BookDbManager.getInstance().closeDatabase();
            }
        });
    }

    private static void broadcastAppInfoSuccess(String label) {
        if (!TextUtils.isEmpty(label)) {
            BroadcastHelper.send(new Intent("app_get_app_info_success" + label));
        }
    }

    private static void verifyToken(Map<String, String> headers, String responseBody, String token, String id, String label, final String extra) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection holder = BookDbManager.getInstance().openDatabase();
            try {
                int result = ApiResponseParser.parseAppConfig(holder, headers, responseBody, token, id, label);
                // Only a parser result of exactly 1 counts as success; any other code, or an
                // exception, is reported as a server failure. The preference flag is set before
                // the success broadcast, so listeners observe it already set.
                if (result == 1) {
                    AppPrefs.setNotVersion22(true);
                    broadcastTokenSuccess(extra);
                } else {
                    broadcastServerFail(extra);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastServerFail(extra);
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        });
    }

    private static void broadcastServerFail(String label) {
        BroadcastHelper.send(new Intent("APP_INIT_SERVER_FAIL" + label));
    }

    private static void broadcastTokenSuccess(String label) {
        BroadcastHelper.send(new Intent("APP_INIT_TOKEN_SUCCESS" + label));
    }

    /**
     * Maps a mode to an enterprise state. A code-three mode with fallback 0 gives 5, a code-five
     * mode gives Integer.MIN_VALUE, and any other mode is returned unchanged. For example, a
     * code-three mode with fallback 1 skips the first branch and reaches the code-five test.
     */
    public static int resolveEnterpriseState(int mode, int fallback) {
        if (AppModeChecker.isCodeThree(mode) && fallback == 0) {
            return 5;
        }
        return AppModeChecker.isCodeFive(mode) ? Integer.MIN_VALUE : mode;
    }

    /**
     * 取页面数据前：还没有当前用户时恢复保存的用户；下拉刷新时重新同步培训列表
     */
    public static void prepare(boolean refresh) {
        // Runs synchronously on the caller's thread. With null userId and extra,
        // restoreMemberSession never contacts the server; it only reads saved members.
        if (BaseApplication.instance.getCurrentUser() == null) {
            DbConnection holder = BookDbManager.getInstance().openDatabase();
            try {
                restoreMemberSession(holder, null, null, false);
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        }
        // If no member was restored, syncMemberData returns early and the training list stays as
        // restoreMemberSession left it.
        syncMemberData(refresh);
    }

    public static void fetchAppPath(final String label) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection holder = BookDbManager.getInstance().openDatabase();
            try {
                // An empty or null path and a thrown exception both post AppStatusEvent(-1), so
                // subscribers cannot tell them apart. A domain D and a path p produce D/p.
                String url = ApiResponseParser.parseShareUrl(holder, label);
                if (!TextUtils.isEmpty(url)) {
                    String fullUrl = AppPrefs.getAppHtmlDomain() + "/" + url;
                    org.greenrobot.eventbus.EventBus.getDefault().post(new AppPathEvent(fullUrl));
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new AppStatusEvent(-1));
                }
            } catch (Exception e) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new AppStatusEvent(-1));
                ErrorLogger.log(e);
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        });
    }

    public static void syncMemberData(boolean forceSync) {
        BookItem2 member = BaseApplication.instance.getCurrentUser();
        // A missing user, a guest, or an app config that is not ready skips syncing entirely and
        // leaves the current training list untouched.
        if (member == null || member.isGuest() || !BaseApplication.instance.appConfig.isReady()) {
            return;
        }

        OrgBean org = BaseApplication.instance.getCurrentOrg().getValue();
        if (org == null) {
            return;
        }
        final int enterpriseId = org.getEnterpriseId();

        try {
            SyncStateDao syncStateDao = BaseDatabase.getInstance(BaseApplication.instance).syncStateDao();
            // The sync state of type 2 is stored per member. A missing row or a true shouldSync
            // triggers a refresh unless forceSync already demands one.
            SyncState state = syncStateDao.find(member.id, 2);
            boolean needsSync = state == null || state.shouldSync();
            if (forceSync || needsSync) {
                syncTrainingData(member, syncStateDao, enterpriseId);
            } else {
                loadTrainingCache(enterpriseId, member.id);
            }
        } catch (Exception e) {
            // This only catches failures thrown while starting the request. syncTrainingData
            // returns once it has subscribed, so asynchronous errors fall back to the cache in its
            // own callback.
            loadTrainingCache(enterpriseId, member.id);
            ErrorLogger.log(e);
        }
    }

    @SuppressLint("CheckResult")
    private static void syncTrainingData(final BookItem2 member, final SyncStateDao syncStateDao, final int enterpriseId) throws UnsupportedEncodingException, JSONException {
        // Subscribes on the IO scheduler. The callback receives either a result or a throwable.
        ApiRequests.fetchUserTrainingList(String.valueOf(enterpriseId))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((result, throwable) -> {
                    if (result != null) {
                        List<TrainingBean> list = ApiResponseParser.parseTrainingList(result);
                        if (list != null) {
                            TrainingDao trainingDao = BaseDatabase.getInstance(BaseApplication.instance).trainingDao();
                            // The sync timestamp is recorded only for a non-empty list, so after
                            // an empty response the next call syncs again. An empty list still
                            // clears the stored rows below.
                            if (CollectionUtils.isNotEmpty(list)) {
                                syncStateDao.insert(new SyncState(2, System.currentTimeMillis(), member.id));
                                for (TrainingBean t : list) {
                                    t.setMemberId(member.id);
                                    t.setEnterpriseId(enterpriseId);
                                }
                            }
                            // Deleting and then inserting replaces this member's rows for this
                            // enterprise. A null parse result leaves both the database and the
                            // in-memory list unchanged.
                            trainingDao.delAll(member.id, enterpriseId);
                            trainingDao.insertAll(list);
                            BaseApplication.instance.setTrainingList(list);
                        }
                    }
                    if (throwable != null) {
                        ErrorLogger.log(throwable);
                        // On error, cached rows for the same member and enterprise repopulate the
                        // in-memory list.
                        loadTrainingCache(enterpriseId, member.id);
                    }
                });
    }

    /**
     * Reads on the caller's thread and publishes the result, which may be empty, as the current
     * training list.
     */
    private static void loadTrainingCache(final int enterpriseId, final int memberId) {
        TrainingDao trainingDao = BaseDatabase.getInstance(BaseApplication.instance).trainingDao();
        List<TrainingBean> list = trainingDao.findAll(memberId, enterpriseId);
        BaseApplication.instance.setTrainingList(list);
    }

    /**
     * Returns true only when a saved member was restored. In beta mode with both ids set, the
     * server is asked directly. Otherwise local members are tried first, and the network is used
     * only when none are saved and both ids are set. A network request returns false at once and
     * reports its outcome by broadcast. Every false path clears the training list.
     */
    public static boolean restoreMemberSession(DbConnection dbHolder, String userId, final String extra, boolean isBeta) {
        if (isBeta && userId != null && extra != null) {
            requestMemberInfo(userId, extra);
        } else {
            // 优先使用本地已保存的会员
            BookItem2[] memArr;
            memArr = UserDataDao.getInstance().findMembers(dbHolder);
            // Slot 0 is preferred as the current user. Slot 1 becomes guestMember and is also the
            // fallback current user, so one saved member is enough to restore a session.
            if (memArr[0] == null && memArr[1] == null) {
                if (userId != null && extra != null) {
                    requestMemberInfo(userId, extra);
                }
            } else {
                BaseApplication.instance.setCurrentUser(memArr[0] != null ? memArr[0] : memArr[1]);
                BaseApplication.instance.guestMember = memArr[1];
                ThirdPartyLogin.syncOrgList(false);
                return true;
            }
        }
        BaseApplication.instance.setTrainingList(null);
        return false;
    }

    private static void requestMemberInfo(final String token, final String extra) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                if (ApiRequests.isNetworkAvailable()) {
                    // The token argument is passed to fetchGuestUserId. The offline and exception
                    // paths broadcast net-fail with extra, as in requestToken.
                    ApiRequests.fetchGuestUserId(token, new ApiCallback() {
                        @Override
                        public void onSuccess(String responseBody, Map<String, String> headers) {
                            loadMemberInfo(responseBody, extra, headers);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ErrorLogger.log(e);
                            reportNetFail(extra);
                        }
                    });
                } else {
                    broadcastNetFail(extra);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastNetFail(extra);
            }
        });
    }

    private static void loadMemberInfo(String responseBody, final String label, Map<String, String> headers) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection holder = BookDbManager.getInstance().openDatabase();
            try {
                BookItem2 book = ApiResponseParser.fetchUser(holder, responseBody, headers);
                // Both the current user and guestMember take the parsed user. If the parser
                // returns null, both become null and a server failure is broadcast instead of
                // member success.
                BaseApplication.instance.setCurrentUser(book);
                BaseApplication.instance.guestMember = BaseApplication.instance.getCurrentUser();
                if (BaseApplication.instance.getCurrentUser() == null) {
                    broadcastServerFail(label);
                } else {
                    broadcastMemberSuccess(label);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastServerFail(label);
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        });
    }

    private static void broadcastMemberSuccess(String label) {
        // Signals listeners that the member fetched from the server is now the current user.
        BroadcastHelper.send(new Intent("APP_INIT_MEMBER_SUCCESS" + label));
    }
}
