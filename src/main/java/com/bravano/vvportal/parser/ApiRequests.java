package com.bravano.vvportal.parser;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.SubOrder;
import com.bravano.vvportal.parser.http.HttpClient;
import com.bravano.vvportal.preference.AppPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Single;

import org.json.JSONException;

/**
 * 内容服务器接口：用 RequestParams 组装参数，POST 到 AppConfig.getServerUrl()（服务器按 X-F 分派），
 * 回调或 Single 交回应答正文和本次请求的参数（解密应答要用）
 */
public final class ApiRequests {

    /** 微信开放平台接口地址设置项（SharedPreferences 键），由部署方写入 */
    public static final String KEY_WX_API_URL = "wx_api_url";

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 不提示地检查网络：没有网络时返回 true
     */
    public static boolean checkNetworkQuietly() {
        return !isNetworkAvailable();
    }

    /**
     * 出错后是否重试：https 握手失败也不改走明文 http（登录信息、token 不能明文发出），不重试
     */
    public static boolean checkErrorCause(Throwable e) {
        return false;
    }

    public static void fetchAppInfo(String appId, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildConfigParams(), cb);
    }

    public static void setToken(String id, String token, String oldToken, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildDeviceRegisterParams(token, oldToken), cb);
    }

    public static void fetchGuestUserId(String token, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildBaseParamsNoUser(), cb);
    }

    public static void activateDevice(String itemData, ApiCallback cb) throws UnsupportedEncodingException {
        try {
            send(RequestParams.buildItemDataParams(itemData), cb);
        } catch (JSONException e) {
            cb.onError(e);
        }
    }

    /**
     * 本地还没有存频道时需要请求页面数据（下拉刷新时调用方总会请求）
     */
    public static boolean needRequestPageData(DbConnection db, int pageType) {
        return isChannelTableEmpty(db, null, null);
    }

    /**
     * 本地还没有该页面（位置、应用）的频道时需要请求
     */
    public static boolean needRequestPageData(DbConnection db, int pageType, int pageDataId, int requestType) {
        return isChannelTableEmpty(db, "channel_location =? AND channel_app_id =?", new String[]{String.valueOf(pageDataId), String.valueOf(requestType)});
    }

    private static boolean isChannelTableEmpty(DbConnection db, String selection, String[] args) {
        Cursor cursor = db.query("channel", new String[]{"channel_id"}, selection, args, null, null, null);
        boolean empty = cursor == null || cursor.getCount() == 0;
        db.closeCursor(cursor);
        return empty;
    }

    /**
     * 页面数据；页面关闭后（BaseApplication.cancelRequests(tag)）不再回调
     */
    public static void getPageData(String tag, String pageIds, int appId, ApiCallback cb, int orgId, String orgIdentifier) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildPageParams(pageIds, appId, orgId, orgIdentifier), new ApiCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> params) {
                if (!BaseApplication.instance.isCancelled(tag)) cb.onSuccess(body, params);
            }

            @Override
            public void onError(Throwable e) {
                if (!BaseApplication.instance.isCancelled(tag)) cb.onError(e);
            }
        });
    }

    public static void requestSeries(boolean isGet, int seriesId, String seriesIdentifier, int companyId, String companyIdentifier, String extra, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildSeriesServiceParams(isGet, seriesId, seriesIdentifier, companyId, companyIdentifier), cb);
    }

    public static void requestBook(boolean isGet, int companyId, String companyIdentifier, String bookIdentifier, int bookId, String extra, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildBookTrainingParams(isGet, companyIdentifier, bookIdentifier, bookId, companyId, false), cb);
    }

    public static void requestBookInfo(HashMap<String, String> identifiers, HashMap<String, String> companies, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildBookKeysParams(identifiers, companies), cb);
    }

    public static void requestSeriesInfo(HashMap<String, String> identifiers, HashMap<String, String> companies, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildSeriesKeysParams(identifiers, companies), cb);
    }

    /**
     * 第三方账号登录/绑定；没有网络时返回 false
     */
    public static boolean thirdUserLogin(ApiRequest request, ApiCallback cb) {
        if (!isNetworkAvailable()) {
            return false;
        }
        ApiRequest target = TextUtils.isEmpty(request.url) ? new ApiRequest(AppConfig.getServerUrl(), request.params, request.files) : request;
        execute(() -> HttpClient.post(target), cb);
        return true;
    }

    public static void fetchWeixinAccessToken(String code, String appId, String secret, ApiCallback cb) {
        weixin("/sns/oauth2/access_token?appid=" + encode(appId) + "&secret=" + encode(secret)
                + "&code=" + encode(code) + "&grant_type=authorization_code", cb);
    }

    public static void fetchWeixinUserInfo(String accessToken, String openId, ApiCallback cb) {
        weixin("/sns/userinfo?access_token=" + encode(accessToken) + "&openid=" + encode(openId), cb);
    }

    public static void modifyPassword(String oldPassword, String newPassword, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildPasswordChangeParams(null, oldPassword, newPassword, true, oldPassword, null), cb);
    }

    /** 宝宝信息（72968）：带上要改的项，应答为存下的宝宝信息与生长记录 */
    public static void requestBabyInfo(BabyInfo baby, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildBabyInfoParams(baby), cb);
    }

    /** 充值：虚拟币档位与余额（72929）、下充值单（72942）、查该单是否已付（72961） */
    public static void requestRechargeCoins(ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildUserIdParams(BaseApplication.instance.getCurrentUser().id), cb);
    }

    public static void requestRechargeOrder(String tierId, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildPaymentParams(1, tierId, 99, -1, 1, "", 1, false), cb);
    }

    public static void requestRechargeResult(SubOrder order, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildOrderNoParams(order), cb);
    }

    /** 推广：钱包（余额、返利与提现记录，72931）与推广码（72932） */
    public static void requestPromoWallet(ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildPlainUserParams(), cb);
    }

    public static void requestPromoCode(ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildDefaultParams(), cb);
    }

    // 书城：搜索热词、搜索、分类下的图书、消息（取、标为已读）、激活码
    public static void fetchKeywords(ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildKeywordParams("", AppConfig.companyId), cb);
    }

    public static void search(String text, int page, int pageSize, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildSearchParams("", "", text, String.valueOf(page), String.valueOf(pageSize),
                String.valueOf(AppConfig.companyId), ""), cb);
    }

    public static void fetchCategoryBooks(int channelId, int categoryId, int companyId, String companyIdentifier, int page, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildCategoryPageParams(channelId, categoryId, companyId, companyIdentifier, page, false), cb);
    }

    public static void fetchNotices(ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildNoticeParams(), cb);
    }

    public static void readMessage(int messageId, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildMessageIdParams(messageId), cb);
    }

    public static void activateCode(String code, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildCodeParams(code), cb);
    }

    /**
     * 给手机号发短信验证码
     */
    public static void sendSmsCode(String phone, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildAccountActionParams(phone, 1), cb);
    }

    public static void accountLogin(String account, String password, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildAccountLoginParams(account, password, password, null, null), cb);
    }

    public static void phoneLogin(String phone, String code, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        send(RequestParams.buildPhoneLoginParams(phone, code, null, null), cb);
    }

    /**
     * 未绑定的第三方账号（BaseApplication.bindMember）绑定手机号；没有网络时返回 false
     */
    public static boolean bindPhone(String phone, String code, ApiCallback cb) throws UnsupportedEncodingException, JSONException {
        return thirdUserLogin(RequestParams.createUserRequest(phone, code), cb);
    }

    public static Single<Pair<String, Map<String, String>>> requestClassroomList() throws UnsupportedEncodingException, JSONException {
        return single(RequestParams.buildUserInfoParams());
    }

    public static Single<Pair<String, Map<String, String>>> loadDictMain() throws UnsupportedEncodingException, JSONException {
        return single(RequestParams.buildSyncParams());
    }

    public static Single<Pair<String, Map<String, String>>> fetchUserTrainingList(String enterpriseId) throws UnsupportedEncodingException, JSONException {
        return single(RequestParams.buildEnterpriseParams(enterpriseId));
    }

    public static Single<Pair<String, Map<String, String>>> getOrgList() throws UnsupportedEncodingException, JSONException {
        return single(RequestParams.buildListParams());
    }

    private static Single<Pair<String, Map<String, String>>> single(HashMap<String, String> params) {
        return Single.fromCallable(() -> HttpClient.post(new ApiRequest(AppConfig.getServerUrl(), params, null)));
    }

    private static void send(HashMap<String, String> params, ApiCallback cb) {
        execute(() -> HttpClient.post(new ApiRequest(AppConfig.getServerUrl(), params, null)), cb);
    }

    private static void execute(Callable<Pair<String, Map<String, String>>> call, ApiCallback cb) {
        Pair<String, Map<String, String>> result;
        try {
            result = call.call();
        } catch (Exception e) {
            cb.onError(e);
            return;
        }
        cb.onSuccess(result.first, result.second);
    }

    private static void weixin(String path, ApiCallback cb) {
        String base = AppPrefs.prefs.getString(KEY_WX_API_URL, "");
        execute(() -> new Pair<>(HttpClient.get(base + path), new HashMap<>()), cb);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
