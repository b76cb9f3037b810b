/*
 * Runs third-party sign-in through Weixin and QQ, and keeps the signed-in member and its
 * organisation list in step. For Weixin, sendWxAuthRequest stores a random state value.
 * requestWxAccessToken consumes and checks that value, exchanges the code for a token and fetches
 * user info, and parseWxUserInfo then either posts credentials or registers with the backend,
 * depending on apiLevel. For QQ, handleQqLogin puts the token on the Tencent object, loads the
 * profile and sends it to the same backend login call. finishThirdPartyLogin parses the backend
 * reply and, by status, posts a loaded user, stores a pending bind member, or saves the member;
 * the UI learns each outcome only through EventBus events, and most failures post LoginFailEvent.
 */
package com.bravano.vvportal.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.BaseDatabase;
import com.bravano.vvportal.database.SyncStateDao;
import com.bravano.vvportal.database.dao.OrgDao;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.insert.BookInsertDao;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.datasource.bean.SyncState;
import com.bravano.vvportal.event.WxLoginEvent;
import com.bravano.vvportal.login.event.BindMemberEvent;
import com.bravano.vvportal.login.event.LoginChangedEvent;
import com.bravano.vvportal.login.event.LoginFailEvent;
import com.bravano.vvportal.login.event.LoginRequiredEvent;
import com.bravano.vvportal.login.event.QqLoginResult;
import com.bravano.vvportal.login.event.UserLoadedEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequest;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;
import com.bravano.vvportal.parser.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLogin {

    /**
     * State value of the one outstanding Weixin auth request, or null when none is pending. It is
     * volatile so the write in sendWxAuthRequest is visible to whichever thread later calls
     * requestWxAccessToken.
     */
    private static volatile String wxAuthState;

    /**
     * Posted together with postLogout on the Weixin token and user-info failure paths.
     */
    public static void postLoginStatus() {
        EventBus.getDefault().post(new WxLoginEvent(false));
    }

    /**
     * Reads the member's cached organisations from the local database and publishes them to the
     * application. Used when no network refresh is due or when the refresh reported an error.
     */
    private static void refreshOrgList(int memberId) {
        List<OrgBean> list = BaseDatabase.getInstance(BaseApplication.instance).orgDao().getOrgList(memberId);
        BaseApplication.instance.setOrgList(list);
    }

    /**
     * Order matters: the purchase-state reset compares against the current user before
     * setCurrentUser replaces it. A null current user always triggers the reset. The final
     * syncOrgList(true) forces a network refresh of organisations for the new member.
     */
    public static void saveMember(DbConnection appDb, BookItem2 loadedMember) {
        // 换了用户才清掉本机记的购买状态；改个人资料（同一用户）时保留
        BookItem2 current = BaseApplication.instance.getCurrentUser();
        if (current == null || current.id != loadedMember.id)
            BookProductDao.getInstance().updateMember(appDb, loadedMember.id);
        BookInsertDao.insertMember(loadedMember);
        BaseApplication.instance.setCurrentUser(loadedMember);
        syncOrgList(true);
    }

    private static void postSessionEvent(BookItem2 loadedMember) {
        EventBus.getDefault().post(new BindMemberEvent(loadedMember));
    }

    public static void requestWxAccessToken(SendAuth.Resp resp, String wxAppId, String wxAppSecret, int apiLevel) {
        // The stored state is read and cleared before the check, so each auth request can be
        // answered at most once. A null stored state or a mismatch with resp.state ends the flow
        // before any network call.
        String expectedState = wxAuthState;
        wxAuthState = null;
        if (expectedState == null || !expectedState.equals(resp.state)) {
            postLogout();
            postLoginStatus();
            return;
        }
        ApiRequests.fetchWeixinAccessToken(resp.code, wxAppId, wxAppSecret, new ApiCallback() {
            @Override
            public void onResponse(String content, Map<String, String> headers) {
                // A null body counts as failure. Otherwise parsing moves to the executor, where a
                // missing access_token or openid makes getString throw; that is caught and
                // reported as logout plus status.
                if (content != null) {
                    BaseApplication.instance.executor.execute(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String accessToken = jsonObject.getString("access_token");
                            String openId = jsonObject.getString("openid");
                            fetchWxUserInfo(accessToken, openId, apiLevel);
                        } catch (Exception e) {
                            //登陆失败
                            postLogout();
                            postLoginStatus();
                            e.printStackTrace();
                        }
                    });
                } else {
                    postLogout();
                    postLoginStatus();
                }
            }

            @Override
            public void onError(Throwable e) {
                postLogout();
                postLoginStatus();
            }
        });
    }

    public static void sendWxAuthRequest(IWXAPI iwxapi, int apiLevel) {
        SendAuth.Req req = new SendAuth.Req();
        // A random UUID plus a fixed suffix. It is kept in wxAuthState and compared with the
        // reply's state in requestWxAccessToken.
        String state = UUID.randomUUID().toString() + "examplevendor";
        req.scope = "snsapi_userinfo";
        req.state = state;
        // loginState and wxAuthPending are set before sendReq, so they are already in place when
        // the reply arrives.
        BaseApplication.instance.loginState = apiLevel;
        BaseApplication.instance.wxAuthPending = true;
        wxAuthState = state;
        iwxapi.sendReq(req);
    }

    /**
     * Casts loginCB.response to JSONObject. A wrong type throws here and is caught in
     * handleQqLogin. optString gives empty strings for missing keys instead of throwing.
     */
    private static void loadQqUserInfo(final Tencent mTencent, final QqLoginResult loginCB) {
        JSONObject jsonObject = (JSONObject) loginCB.response;
        String openId = jsonObject.optString("openid");

        String accessToken = jsonObject.optString("access_token");
        String expires = jsonObject.optString("expires_in");
        // The open id and token must be on mTencent before UserInfo is built, because UserInfo
        // gets them through getQQToken.
        mTencent.setOpenId(openId);
        mTencent.setAccessToken(accessToken, expires);

        UserInfo userInfo = new UserInfo(BaseApplication.instance, mTencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                fetchQqProfile(response, mTencent);
            }

            @Override
            public void onError(UiError e) {
                postLogout();
            }

            @Override
            public void onCancel() {
                postLogout();
            }
        });

    }

    /**
     * Used when apiLevel is not 2. There is no backend call here, only a WxLoginEvent that carries
     * openId and nickName.
     */
    private static void loginWithCredentials(String openId, String nickName) {
        postLoginCredentials(openId, nickName);
    }

    /**
     * Called on the executor from parseWxUserInfo, since downloadBitmap blocks. A failed download
     * leaves the avatar null, and the request is still sent.
     */
    private static void registerThirdPartyUser(String userInfoJson, boolean proMember, String openId, String unionId, String nickname, String headimgurl, String province, int sex) throws UnsupportedEncodingException, JSONException {
        Bitmap bitmapProfile = null;
        if (!TextUtils.isEmpty(headimgurl)) {
            bitmapProfile = downloadBitmap(headimgurl);
        }

        // The province name is matched against the province_pinyin array and kept as a 1-based
        // index. A match at array position 3 gives 4; an empty name or no match keeps 1.
        int provinceIndex = 1;
        if (!TextUtils.isEmpty(province)) {
            String[] provincePinyin = BaseApplication.instance.getResources().getStringArray(R.array.province_pinyin);
            for (int i = 0; i < provincePinyin.length; i++) {
                if (province.equals(provincePinyin[i])) {
                    provinceIndex = i + 1;
                    break;
                }
            }
        }

        int loginFrom;
        // && binds tighter than ||. The result is 5 when app login is configured, or when web
        // login is off and proMember is true; otherwise it is 4. For example, app off, web off and
        // proMember true gives 5, while app off and web on gives 4.
        if (BaseApplication.instance.appConfig.isWxAppLogin() || !BaseApplication.instance.appConfig.isWxWebLogin() && proMember) {
            loginFrom = 5;
        } else {
            loginFrom = 4;
        }
        ApiRequest request = RequestParams.createThirdPartyProfileRequest(openId, unionId, loginFrom, provinceIndex, sex, nickname, bitmapProfile, null, null, "72921");
        // Effectively-final copies so the anonymous callback can capture them.
        final int finalLoginFrom = loginFrom;
        final int finalProvinceIndex = provinceIndex;
        final Bitmap finalBitmapProfile = bitmapProfile;
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onError(Throwable e) {
                // When checkErrorCause accepts the error, the same request is sent again with this
                // same callback, so a repeated failure passes through this check again. Otherwise
                // the flow ends as logout.
                if (ApiRequests.checkErrorCause(e))
                    ApiRequests.thirdUserLogin(request, this);
                else
                    postLogout();
            }


            @Override
            public void onResponse(String content, Map<String, String> headers) {
                finishThirdPartyLogin(headers, content, openId, finalLoginFrom, finalProvinceIndex, sex, nickname, finalBitmapProfile, userInfoJson);
            }
        };
        // A false return means the request could not be started, and the flow ends as logout.
        if (!ApiRequests.thirdUserLogin(request, callback)) {
            postLogout();
        }
    }

    /**
     * Clears the app's organisation list and returns when there is no user, the user is a guest,
     * or organisations are disabled in the config. Otherwise a network fetch runs when
     * forceRefresh is set or the member's sync record of kind 1 is missing or expired; in every
     * other case the cached list is read.
     */
    public static void syncOrgList(boolean forceRefresh) {
        try {
            BookItem2 user = BaseApplication.instance.getCurrentUser();
            if (user == null || user.isGuest() || !BaseApplication.instance.appConfig.isOrgEnabled()) {
                BaseApplication.instance.setOrgList((List<OrgBean>) null);
                return;
            }

            SyncStateDao syncStateDao = BaseDatabase.getInstance(BaseApplication.instance).syncStateDao();
            SyncState state = syncStateDao.find(user.id, 1);
            boolean overMonth = state == null || state.isExpired();

            if (forceRefresh || overMonth) {
                ApiRequests.getOrgList().subscribe((pair, e) -> {
                    // The callback receives a result pair, an error, or both, and each branch
                    // below is checked on its own.
                    if (pair != null) {
                        //有网络
                        //网络请求存储数据库
                        //并更新同步时间
                        OrgDao orgDao = BaseDatabase.getInstance(BaseApplication.instance).orgDao();
                        // A null parsed list leaves the stored rows and the app list untouched. A
                        // non-null list first deletes the member's rows. An empty list therefore
                        // clears the cache and publishes an empty list without writing a new sync
                        // time.
                        List<OrgBean> list = ApiResponseParser.parseOrgList(pair);
                        if (list != null) {
                            orgDao.deleteByMember(user.id);
                            if (com.blankj.utilcode.util.CollectionUtils.isNotEmpty(list)) {
                                //更新同步时间
                                SyncState syncState = new SyncState(1, System.currentTimeMillis(), user.id);
                                syncStateDao.insert(syncState);
                                //查询当前查看的group
                                OrgBean currentOrg = orgDao.getSelectedOrg(user.id);
                                for (int i = 0; i < list.size(); i++) {
                                    OrgBean bean = list.get(i);
                                    bean.setMemberId(user.id);
                                    if (TextUtils.isEmpty(bean.getDisplayName()))
                                        bean.initDisplayName();

                                    // When getSelectedOrg returns null, index 0 gets selected 1
                                    // and the rest get 0. Otherwise only items whose org id equals
                                    // currentOrg's get 1, so none is selected if no id matches.
                                    boolean fromCreate = currentOrg == null;
                                    if (fromCreate) {
                                        //无记录默认选中第一个
                                        if (i == 0)
                                            bean.setSelected(1);
                                        else
                                            bean.setSelected(0);
                                    } else {
                                        //有记录 如果id相同选中
                                        if (currentOrg.getOrgId() == bean.getOrgId())
                                            bean.setSelected(1);
                                        else
                                            bean.setSelected(0);
                                    }
                                }
                                // Every item has its member id, display name and selected flag set
                                // before the batch insert.
                                orgDao.insertAll(list);
                            }
                            BaseApplication.instance.setOrgList(list);
                        }

                    }
                    // On an error the cache is read instead. This also runs when a pair arrived in
                    // the same call.
                    if (e != null) {
                        //没网络或者出错
                        ErrorLogger.log(e);
                        //从本地取
                        refreshOrgList(user.id);
                    }
                });
            } else {
                //不需要网络请求
                //从本地取
                refreshOrgList(user.id);
            }
        } catch (UnsupportedEncodingException | JSONException e1) {
            // Reached only for the checked exceptions listed. Other exceptions are not caught
            // here.
            e1.printStackTrace();
        }
    }

    public static void postLogout() {
        EventBus.getDefault().post(new LoginFailEvent());
    }

    private static void postUserLoaded(BookItem2 user) {
        EventBus.getDefault().post(new UserLoadedEvent(user));
    }

    /**
     * Runs on the executor because downloadBitmap blocks. Any exception, including a
     * ClassCastException when the profile response is not a JSONObject, ends as logout.
     */
    private static void fetchQqProfile(Object object, final Tencent mTencent) {
        BaseApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String openId = mTencent.getOpenId();
                    JSONObject jsonObject = (JSONObject) object;
                    String nickName = jsonObject.optString("nickname");// 获取用户昵称
                    String headImgUrl = jsonObject.optString("figureurl_qq_2");// 获取用户头像
                    String province = jsonObject.optString("province");// 获取用户所在省（如北京、广东等）
                    String gender = jsonObject.optString("gender");// 获取用户性别

                    int genderInt = parseGender(gender);

                    Bitmap bitmapProfile = null;
                    if (!TextUtils.isEmpty(headImgUrl)) {
                        bitmapProfile = downloadBitmap(headImgUrl);
                    }

                    int provinceIndex = 1;
                    if (!TextUtils.isEmpty(province)) {
                        // Unlike the Weixin path, the province is matched against the plain
                        // province array, with the same 1-based index and default of 1.
                        String[] provinceArray = BaseApplication.instance.getResources().getStringArray(R.array.province);
                        for (int i = 0; i < provinceArray.length; i++) {
                            if (province.equals(provinceArray[i])) {
                                provinceIndex = i + 1;
                                break;
                            }
                        }
                    }

                    // For QQ, loginFrom is fixed at 3 and unionId is empty.
                    ApiRequest request = RequestParams.createThirdPartyProfileRequest(openId, "", 3, provinceIndex, genderInt, nickName, bitmapProfile, null, null, "72921");
                    final int finalProvinceIndex = provinceIndex;
                    final Bitmap finalBitmapProfile = bitmapProfile;
                    ApiCallback callback = new ApiCallback() {
                        @Override
                        public void onError(Throwable e) {
                            if (ApiRequests.checkErrorCause(e))
                                ApiRequests.thirdUserLogin(request, this);
                            else
                                postLogout();
                        }

                        @Override
                        public void onResponse(String content, Map<String, String> headers) {
                            // The extra-info argument is null here, so a bind member created from
                            // a QQ login carries no user-info JSON.
                            finishThirdPartyLogin(headers, content, openId, 3, finalProvinceIndex, genderInt, nickName, finalBitmapProfile, null);
                        }
                    };

                    if (!ApiRequests.thirdUserLogin(request, callback)) {
                        //启动登陆失败
                        postLogout();
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    postLogout();
                }

            }
        });
    }

    public static void postLoginCredentials(String openId, String nickName) {
        EventBus.getDefault().post(new WxLoginEvent(true, openId, nickName));
    }

    /**
     * The body goes to parseWxUserInfo with fromWXSDK false. That parse is what rejects a bad
     * body.
     */
    private static void fetchWxUserInfo(String access_token, String openid, int apiLevel) {
        ApiRequests.fetchWeixinUserInfo(access_token, openid, new ApiCallback() {
            @Override
            public void onResponse(String content, Map<String, String> headers) {
                parseWxUserInfo(content, false, apiLevel);
            }

            @Override
            public void onError(Throwable e) {
                postLogout();
                postLoginStatus();
            }
        });
    }

    private static void parseWxUserInfo(String userInfoJson, boolean fromWXSDK, int apiLevel) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                // getString makes openid and unionid required. A missing one throws and ends as
                // logout plus status.
                JSONObject jsonObject = new JSONObject(userInfoJson);
                String openId = jsonObject.getString("openid");
                String unionId = jsonObject.getString("unionid");
                String nickName = jsonObject.optString("nickname");// 获取用户昵称
                // Takes the nickname's ISO-8859-1 bytes and decodes them as UTF-8. This rebuilds
                // characters whose UTF-8 bytes had been read one per char.
                nickName = new String(nickName.getBytes("ISO-8859-1"), "UTF-8");

                String headImgUrl = jsonObject.optString("headimgurl");// 获取用户头像
                String province = jsonObject.optString("province");// 获取用户所在省（如北京、广东等）
                int sex = jsonObject.optInt("sex");// 获取用户性别
                // apiLevel 2 registers with the backend. Any other value only posts the
                // credentials event.
                if (apiLevel == 2) {
                    registerThirdPartyUser(userInfoJson, fromWXSDK, openId, unionId, nickName, headImgUrl, province, sex);
                } else
                    loginWithCredentials(openId, nickName);
            } catch (Exception e) {
                ErrorLogger.log(e);
                //登陆失败
                postLogout();
                postLoginStatus();
            }
        });
    }

    /**
     * parseUserLogin returns the member at index 0 and a status at index 1. Status 1216 posts the
     * member as loaded without saving it. Status 4013 builds a placeholder member from the
     * third-party profile, stores it with the avatar and extra info on the application, and posts
     * BindMemberEvent. Any other status with a non-null member saves it and posts
     * LoginChangedEvent(false). The connection is closed in finally on every path.
     */
    private static void finishThirdPartyLogin(Map<String, String> headers, String content, String openId, int loginFrom, int provinceIndex, int sex, String nickName, Bitmap bitmapProfile, String extraInfo) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection appDb = BookDbManager.getInstance().openDatabase();
            try {
                Object[] response = ApiResponseParser.parseUserLogin(headers, content);
                BookItem2 loadedMember = (BookItem2) response[0];
                int status = (int) response[1];
                if (status == 1216) {
                    postUserLoaded(loadedMember);
                } else if (status == 4013) {
                    // Only loginFrom, sex, openId, nickName and provinceIndex come from the login;
                    // every other field is zero or empty.
                    BookItem2 sessionMember = new BookItem2(0, loginFrom, sex, 0L, 0.0, "", openId, nickName, "", "", "", "", provinceIndex, 0, 0L, 0, "", 0, 0L, 0L, "", 0L);
                    BaseApplication.instance.bindMember = sessionMember;
                    BaseApplication.instance.bindAvatar = bitmapProfile;
                    BaseApplication.instance.bindUserInfo = extraInfo;
                    postSessionEvent(sessionMember);
                } else if (loadedMember != null) {
                    saveMember(appDb, loadedMember);
                    postLoginChanged(false);
                } else {
                    postLogout();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                postLogout();
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        });
    }

    public static void postLoginChanged(boolean setRead) {
        EventBus.getDefault().post(new LoginChangedEvent(setRead));
    }

    /**
     * Blocking HTTP request, so callers run it on the executor. It returns null when decoding
     * fails or on IOException or OutOfMemoryError. The stream and connection are closed in finally
     * once the stream is open.
     */
    private static Bitmap downloadBitmap(String url) {
        Bitmap bitmapProfile = null;
        URL mUrl = null;
        try {
            mUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            try {
                bitmapProfile = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
                conn.disconnect();
            }
        } catch (OutOfMemoryError | IOException e) {
            e.printStackTrace();
        }

        return bitmapProfile;
    }

    public static void postLoginRequired() {
        EventBus.getDefault().post(new LoginRequiredEvent());
    }

    /**
     * Moves the work to the executor. Exceptions thrown synchronously in loadQqUserInfo end as
     * logout; the profile result arrives later through the listener.
     */
    public static void handleQqLogin(final Tencent mTencent, final QqLoginResult loginCB) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                loadQqUserInfo(mTencent, loginCB);
            } catch (Exception e) {
                postLogout();
                ErrorLogger.log(e);
            }
        });
    }

    /**
     * Compares with the localized male and female strings and returns 1 or 2. Anything else,
     * including the empty string optString gives for a missing key, is 0.
     */
    private static int parseGender(String gender) {
        if (gender.equals(BaseApplication.instance.getResources().getString(R.string.gender_male))) {
            return 1;
        } else if (gender.equals(BaseApplication.instance.getResources().getString(R.string.gender_female))) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * The string is parsed as user-info JSON. It takes the registration path (apiLevel 2) with
     * fromWXSDK true, which gives loginFrom 5 unless web login is on and app login is off.
     */
    public static void handleWxCode(String code) {
        parseWxUserInfo(code, true, 2);
    }
}
