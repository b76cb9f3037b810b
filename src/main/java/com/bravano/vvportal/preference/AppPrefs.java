/*
 * Wraps one private SharedPreferences file in static getters and setters, each keyed by a fixed
 * string and returning a hard-coded default when the key is absent. The file is opened in a static
 * initializer from BaseApplication.instance, so that instance must exist before any member here is
 * first touched. Setters write through apply(), which updates the in-memory values at once and
 * saves to disk in the background. saveAppInfo copies a server AppInfoBean into many keys in one
 * edit, and several methods also push stored values into BaseApplication.instance.appConfig so the
 * runtime config matches the file.
 */
package com.bravano.vvportal.preference;

import android.content.Context;
import android.content.SharedPreferences;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/*
 * A class to manage all the preferences of the app.
 */
public final class AppPrefs {
    /**
     * Public and mutable, so other code can read or write keys directly, or replace the instance,
     * without going through these methods.
     */
    public static SharedPreferences prefs;

    static {
        // Runs once, on first use of the class.
        prefs = BaseApplication.instance.getSharedPreferences("com.bravano.vvportal", Context.MODE_PRIVATE);
    }

    public static boolean isAppEnabled() {
        // False until enableApp is called; no method here sets it back to false.
        return prefs.getBoolean("app_enable", false);
    }

    public static void enableApp() {
        prefs.edit().putBoolean("app_enable", true).apply();
    }

    public static int getAppType() {
        // Defaults to 3 until saveAppInfo or saveAppType stores a type.
        return prefs.getInt("app_type", 3);
    }

    public static String getOldVersion() {
        // Before any setOldVersion, returns the appVersion held in appConfig, or "" when that is
        // null.
        return prefs.getString("old_version",
                BaseApplication.instance.appConfig.appVersion == null ? "" : BaseApplication.instance.appConfig.appVersion);
    }

    public static void setOldVersion(String version) {
        prefs.edit().putString("old_version", version).apply();
    }

    public static String getCurVersion() {
        // Null rather than "" when setCurVersion has never run, so callers can tell an unset value
        // from a stored one.
        return prefs.getString("cur_version", null);
    }

    /**
     * The app type goes through setAppType in its own edit, so appConfig is not updated here,
     * unlike saveAppType. category_type is always stored as 2 whatever the bean holds, and every
     * other field overwrites its key; a null string counts as a removal, so its getter then falls
     * back to its default.
     */
    public static void saveAppInfo(AppInfoBean info) {
        setAppType(info.appTypeId);

        // All puts share one Editor and are committed together by the final apply(), so readers
        // see all of them or none.
        prefs.edit()
                // WeChat auto register
                .putInt("wx_auto_register", info.supportWXLogin)
                // scan state
                .putInt("scan_show_state", info.appScanningStatus)
                // message state
                .putInt("msg_show_state", info.appMessageStatus)
                // login page state
                .putInt("login_page_state", info.appLoginPageStatus)
                // category type
                .putInt("category_type", 2)
                // force update
                .putString("force_update_version", info.androidForceVersion)
                // suggest update
                .putString("suggest_update_version", info.androidAdviceVersion)
                // update flag
                .putInt("update_flag", info.androidUpdateStatus)
                // update url
                .putString("update_url", info.androidShareUrl)
                // search status
                .putInt("search_status", info.appSearchStatus)
                // search text
                .putString("search_text", info.appSearchTipText)
                // web open status
                .putInt("web_open_status", info.showInAppWebViewStatus)
                // html domain
                .putString("app_html_domain", info.appHtmlDomain)
                // recharge status
                .putInt("is_recharge", info.rechargeStatus)
                // related app id
                .putInt("rel_other_app_id", info.relOtherAppId)
                // page id
                .putInt("rel_other_page_id", info.relOtherPageId)
                // channel status
                .putInt("app_channel_status", info.appChannelStatus)
                // company id
                .putInt("rel_other_company_id", info.relOtherCompanyId)
                // coin name
                .putString("coin_name", info.otherCoinName)
                // report
                .putInt("LEARN_REPORT_STATUS", info.learningReportStatus)
                .putString("LEARN_REPORT_URL", info.learningReportUrl)
                // assignment
                .putInt("ASSIGNMENT_STATUS", info.assignmentStatus)
                .putString("ASSIGNMENT_URL", info.assignmentUrl)
                // baby status
                .putInt("BABY_STATUS", info.appMark)
                // user tag
                .putInt("SEND_USER_TAG", info.quizStatus)
                // user grade
                .putInt("GRADE_STATUS", info.gradeStatus)
                // student number status
                .putInt("STU_NUM_STATUS", info.studentNumberStatus)
                // app agreement
                .putString("AGREEMENT_URL", info.userAgreementUrl)
                .putString("PRIVACY_URL", info.privacyPolicyUrl)
                .putString("TRADING_URL", info.tradingItemsUrl)
                // feedback
                .putString("FEEDBACK_URL", info.feedbackUrl)
                // statistic post count
                .putInt("STAT_POST_COUNT", info.maxSendCount)
                // agreement privacy
                .putInt("SPLASH_AGREEMENT_PRIVACY_STATUS", info.appAgreementPrivacyStatus)
                .putString("SPLASH_AGREEMENT_PRIVACY_URL", info.appAgreementPrivacyUrl)
                // vip book
                .putString("VIP_BOOK_ICON", info.vipBookIcon)
                .putString("VIP_MANUAL_URL", info.vipManualUrl)
                .putString("VIP_AGREEMENT_URL", info.vipAgreementUrl)
                // login method
                .putInt("LOGIN_TYPE", info.loginWay)
                // org status
                .putInt("ORG_STATUS", info.orgStatus)
                .apply();
    }

    public static long getLastClickTime() {
        return prefs.getLong("last_click_time", 0);
    }

    public static void setLastClickTime(long time) {
        prefs.edit().putLong("last_click_time", time).apply();
    }

    /**
     * Stores the three identity strings and copies them into appConfig in the same call, so the
     * file and runtime config agree.
     */
    public static void saveAppIdentity(String token, String deviceToken, String tokenTime) {
        prefs.edit().putString("app_is", token).putString("app_ts", deviceToken).putString("app_tstd", tokenTime).apply();
        BaseApplication.instance.appConfig.setAppIdentity(token, deviceToken, tokenTime);
    }

    public static void applyAppInfoToApp() {
        // Reloads the stored identity into appConfig; when nothing was saved all three values are
        // "".
        BaseApplication.instance.appConfig.setAppIdentity(getToken(), getDeviceToken(), getTokenTime());
    }

    private static String getToken() {
        return prefs.getString("app_is", "");
    }

    private static String getDeviceToken() {
        return prefs.getString("app_ts", "");
    }

    private static String getTokenTime() {
        return prefs.getString("app_tstd", "");
    }

    public static boolean isOldDbDeleted() {
        // False until markOldDbDeleted runs; no method here clears it.
        return prefs.getBoolean("old_db_deleted", false);
    }

    public static void markOldDbDeleted() {
        prefs.edit().putBoolean("old_db_deleted", true).apply();
    }

    public static int getSendUserTag() {
        return prefs.getInt("SEND_USER_TAG", 0);
    }

    /**
     * Stores the type and also updates appConfig, so the running app sees the change, which
     * setAppType alone does not do.
     */
    public static void saveAppType(int type) {
        setAppType(type);
        BaseApplication.instance.appConfig.setAppType(type);
    }

    private static void setAppType(int type) {
        prefs.edit().putInt("app_type", type).apply();
    }

    public static String getTradingUrl() {
        return prefs.getString("TRADING_URL", "");
    }

    public static void setNotVersion22(boolean notVersion22) {
        prefs.edit().putBoolean("is_not_version_2_2", notVersion22).apply();
    }

    public static boolean isNotVersion22() {
        return prefs.getBoolean("is_not_version_2_2", false);
    }

    public static int getSearchStatus() {
        // Defaults to 1 until saveAppInfo stores search_status.
        return prefs.getInt("search_status", 1);
    }

    /**
     * Joins the first three values with underscores, so 4, 0, 12 becomes "4_0_12", and stores the
     * two ids under their own keys in separate edits.
     */
    public static void saveBookBackground(int v1, int v2, int v3, int pBookId, int lessonId) {
        String key = String.valueOf(v1) + "_" + String.valueOf(v2) + "_" + String.valueOf(v3);
        prefs.edit().putString("book_background_str", key).apply();
        prefs.edit().putInt("book_background_p_book_id", pBookId).apply();
        prefs.edit().putInt("book_background_lesson_id", lessonId).apply();
    }

    /**
     * Returns five values, the three parsed from book_background_str followed by the stored book
     * and lesson ids (-1 when unset), or an empty list. With "4_0_12", 7 and 9 it gives [4, 0, 12,
     * 7, 9]; the default "" splits into one part, so nothing is added.
     */
    public static List<Integer> getBookBackgroundList() {
        List<Integer> list = new ArrayList<>();

        String key = prefs.getString("book_background_str", "");
        int pBookId = prefs.getInt("book_background_p_book_id", -1);
        int lessonId = prefs.getInt("book_background_lesson_id", -1);

        if (key != null) {
            String[] array = key.split("_");
            try {
                if (array.length == 3) {
                    for (String i : array) {
                        list.add(Integer.parseInt(i));
                    }
                    list.add(pBookId);
                    list.add(lessonId);
                }
            } catch (NumberFormatException e) {
                ErrorLogger.log(e);
            }
        }
        return list;
    }

    public static void setVersion219Stuff(int version219Stuff) {
        prefs.edit().putInt("version_2_19_stuff", version219Stuff).apply();
    }

    public static int getVersion219Stuff() {
        // Defaults to 0 until setVersion219Stuff stores a value.
        return prefs.getInt("version_2_19_stuff", 0);
    }

    public static int getWebOpenStatus() {
        // Defaults to 1; saveAppInfo overwrites it from showInAppWebViewStatus.
        return prefs.getInt("web_open_status", 1);
    }

    public static int getRechargeStatus() {
        // Recharge, org and channel statuses default to 0 until saveAppInfo stores them.
        return prefs.getInt("is_recharge", 0);
    }

    public static int getOrgStatus() {
        return prefs.getInt("ORG_STATUS", 0);
    }

    public static String getSearchText() {
        // search_text and coin_name default to "" until saveAppInfo stores them.
        return prefs.getString("search_text", "");
    }

    public static int getRelOtherAppId() {
        // The three related ids default to -1 until saveAppInfo stores them.
        return prefs.getInt("rel_other_app_id", -1);
    }

    public static int getRelOtherPageId() {
        return prefs.getInt("rel_other_page_id", -1);
    }

    public static int getRelOtherCompanyId() {
        return prefs.getInt("rel_other_company_id", -1);
    }

    public static int getAppChannelStatus() {
        return prefs.getInt("app_channel_status", 0);
    }

    public static String getCoinName() {
        return prefs.getString("coin_name", "");
    }

    public static void saveCompanyInfo(String companyName, String companyLogo, String companyTel, String companyMail) {
        prefs.edit()
                .putString("company_name", companyName)
                .putString("company_logo", companyLogo)
                .putString("company_tel", companyTel)
                .putString("company_mail", companyMail)
                .apply();
    }

    /**
     * Returns name, logo, telephone and mail in the order saveCompanyInfo takes them, each "" when
     * unset.
     */
    public static String[] getCompanyInfo() {
        return new String[]{
                prefs.getString("company_name", ""),
                prefs.getString("company_logo", ""),
                prefs.getString("company_tel", ""),
                prefs.getString("company_mail", ""),
        };
    }

    public static void setLastSrcVersion(String version) {
        prefs.edit().putString("last_src_version", version).apply();
    }

    public static String getLastSrcVersion() {
        // Defaults to "" and is written only by setLastSrcVersion.
        return prefs.getString("last_src_version", "");
    }

    public static int getLearnReportStatus() {
        // Learning report and assignment statuses default to -1 until saveAppInfo stores them.
        return prefs.getInt("LEARN_REPORT_STATUS", -1);
    }

    public static String getLearnReportUrl() {
        return prefs.getString("LEARN_REPORT_URL", "");
    }

    public static int getStuNumStatus() {
        return prefs.getInt("STU_NUM_STATUS", 0);
    }

    public static int getGradeStatus() {
        return prefs.getInt("GRADE_STATUS", 0);
    }

    public static int getSplashAgreementPrivacyStatus() {
        return prefs.getInt("SPLASH_AGREEMENT_PRIVACY_STATUS", 0);
    }

    public static String getVipBookIcon() {
        return prefs.getString("VIP_BOOK_ICON", "");
    }

    public static int getBabyStatus() {
        // Defaults to 2 until saveAppInfo stores appMark under BABY_STATUS.
        return prefs.getInt("BABY_STATUS", 2);
    }

    public static String getVipManualUrl() {
        return prefs.getString("VIP_MANUAL_URL", "");
    }

    public static String getAgreementUrl() {
        return prefs.getString("AGREEMENT_URL", "");
    }

    public static int getAssignmentStatus() {
        return prefs.getInt("ASSIGNMENT_STATUS", -1);
    }

    public static String getAssignmentUrl() {
        return prefs.getString("ASSIGNMENT_URL", "");
    }

    public static String getPrivacyUrl() {
        return prefs.getString("PRIVACY_URL", "");
    }

    public static String getFeedbackUrl() {
        return prefs.getString("FEEDBACK_URL", "");
    }

    public static int getStatPostCount() {
        // Defaults to 5 until saveAppInfo stores maxSendCount.
        return prefs.getInt("STAT_POST_COUNT", 5);
    }

    public static String getVipAgreementUrl() {
        return prefs.getString("VIP_AGREEMENT_URL", "");
    }

    public static String getSplashAgreementPrivacyUrl() {
        return prefs.getString("SPLASH_AGREEMENT_PRIVACY_URL", "");
    }

    public static int getLoginType() {
        // Defaults to 1 until saveAppInfo stores loginWay.
        return prefs.getInt("LOGIN_TYPE", 1);
    }

    public static long getMsgTime(int key) {
        // The int is appended to the key, so key 3 reads msg_time3; each key keeps its own time, 0
        // when unset.
        return prefs.getLong("msg_time" + key, 0);
    }

    public static void setMsgTime(int key, long value) {
        prefs.edit().putLong("msg_time" + key, value).apply();
    }

    public static void setCurVersion(String value) {
        prefs.edit().putString("cur_version", value).apply();
    }

    public static int getSeq() {
        return prefs.getInt("seq", 0);
    }

    public static void setSeq(int value) {
        prefs.edit().putInt("seq", value).apply();
    }

    public static String getAppHtmlDomain() {
        // Null when saveAppInfo has not stored a domain, or stored null.
        return prefs.getString("app_html_domain", null);
    }

    public static void setOpenTypeShowForce(boolean openTypeShowForce) {
        prefs.edit().putBoolean("open_type_show_force", openTypeShowForce).apply();
    }

    public static boolean isOpenTypeShowForce() {
        return prefs.getBoolean("open_type_show_force", false);
    }

    public static int getWxAutoRegister() {
        // Defaults to -1 until saveAppInfo stores supportWXLogin.
        return prefs.getInt("wx_auto_register", -1);
    }

    public static int getPayMethodIndex() {
        // Defaults to index 0 when never set.
        return prefs.getInt("pay_method_index", 0);
    }

    public static void setPayMethodIndex(int payMethodIndex) {
        prefs.edit().putInt("pay_method_index", payMethodIndex).apply();
    }

    public static long getServerTime() {
        // When unset, returns the current time in whole seconds, so the default is a fresh value
        // on each call rather than a fixed one.
        return prefs.getLong("server_time", System.currentTimeMillis() / 1000L);
    }

    public static void setServerTime(long serverTime) {
        prefs.edit().putLong("server_time", serverTime).apply();
    }

    public static long getAppStartTime() {
        // Uses the same seconds-based default as getServerTime.
        return prefs.getLong("app_start_time", System.currentTimeMillis() / 1000L);
    }

    public static void setAppStartTime(long appStartTime) {
        prefs.edit().putLong("app_start_time", appStartTime).apply();
    }

    public static int getScanShowState() {
        // Scan and message states default to 1 until saveAppInfo stores them.
        return prefs.getInt("scan_show_state", 1);
    }

    public static int getMsgShowState() {
        return prefs.getInt("msg_show_state", 1);
    }

    public static void setDeviceDefaultOrientation(int value) {
        prefs.edit().putInt("device_default_orientation", value).apply();
    }

    public static int getDeviceDefaultOrientation() {
        return prefs.getInt("device_default_orientation", 0);
    }

    public static void setAppStopTime(long appStopTime) {
        prefs.edit().putLong("app_stop_time", appStopTime).apply();
    }

    public static long getAppStopTime() {
        // Defaults to the current time in seconds when unset.
        return prefs.getLong("app_stop_time", System.currentTimeMillis() / 1000L);
    }

    public static void setMobileNetworkState(int state) {
        prefs.edit().putInt("mobile_network_state", state).apply();
    }

    public static int getMobileNetworkState() {
        // Defaults to 2 when never set.
        return prefs.getInt("mobile_network_state", 2);
    }

    public static int getLoginPageState() {
        return prefs.getInt("login_page_state", 1);
    }

    public static int getCategoryType() {
        // Defaults to 1, but saveAppInfo and resetCategoryType both store 2.
        return prefs.getInt("category_type", 1);
    }

    /**
     * Stores 2 and sets appConfig.categoryType to 2, keeping the file and runtime config in step.
     */
    public static void resetCategoryType(int categoryType) {
        prefs.edit().putInt("category_type", 2).apply();
        BaseApplication.instance.appConfig.categoryType = 2;
    }

    public static String getForceUpdateVersion() {
        // The update versions default to the string "-1", not null or "", until saveAppInfo stores
        // them.
        return prefs.getString("force_update_version", "-1");
    }

    public static String getSuggestUpdateVersion() {
        return prefs.getString("suggest_update_version", "-1");
    }

    public static int getUpdateFlag() {
        return prefs.getInt("update_flag", 0);
    }

    public static String getUpdateUrl() {
        return prefs.getString("update_url", "");
    }

    public static String getShownUpdateDialogVersion() {
        // The two shown-dialog versions default to "" and are written only by their setters.
        return prefs.getString("shown_update_dialog_version", "");
    }

    public static void setShownUpdateDialogVersion(String shownUpdateDialogVersion) {
        prefs.edit().putString("shown_update_dialog_version", shownUpdateDialogVersion).apply();
    }

    public static String getShownUpdateDialogLocalVersion() {
        return prefs.getString("shown_update_dialog_local_version", "");
    }

    public static void setShownUpdateDialogLocalVersion(String shownUpdateDialogLocalVersion) {
        prefs.edit().putString("shown_update_dialog_local_version", shownUpdateDialogLocalVersion).apply();
    }

    public static boolean isKeyAps() {
        return prefs.getBoolean("KEY_APS", false);
    }

    public static void setKeyAps(boolean keyAps) {
        prefs.edit().putBoolean("KEY_APS", keyAps).apply();
    }

    public static void setGetAppInfoTime(long getAppInfoTime) {
        prefs.edit().putLong("get_app_info_time", getAppInfoTime).apply();
    }

    public static long getGetAppInfoTime() {
        return prefs.getLong("get_app_info_time", 0);
    }

    public static void setStatisticSendCount(int statisticSendCount) {
        prefs.edit().putInt("statistic_send_count", statisticSendCount).apply();
    }

    public static int getStatisticSendCount() {
        return prefs.getInt("statistic_send_count", 0);
    }

    public static void setStatisticSendTime(long statisticSendTime) {
        prefs.edit().putLong("statistic_send_time", statisticSendTime).apply();
    }

    public static long getStatisticSendTime() {
        // Defaults to the current time in seconds when unset, like getServerTime.
        return prefs.getLong("statistic_send_time", System.currentTimeMillis() / 1000L);
    }

    public static void setCompanyTime(long companyTime) {
        prefs.edit().putLong("company_time", companyTime).apply();
    }

    public static long getCompanyTime() {
        return prefs.getLong("company_time", 0);
    }

    public static boolean isRequestSsl() {
        // True until disableRequestSsl runs; no method here sets it back to true.
        return prefs.getBoolean("request_ssl", true);
    }

    public static void disableRequestSsl() {
        prefs.edit()
                .putBoolean("request_ssl", false)
                .apply();
    }

    public static String getMarketFlag() {
        // Null when never set.
        return prefs.getString("market_flag", null);
    }

    public static void setMarketFlag(String marketFlag) {
        prefs.edit().putString("market_flag", marketFlag).apply();
    }

    public static int getViewerEpubMenuPage() {
        return prefs.getInt("viewer_epub_menu_page", 0);
    }

    public static void setViewerEpubMenuPage(int viewerEpubMenuPage) {
        prefs.edit().putInt("viewer_epub_menu_page", viewerEpubMenuPage).apply();
    }

    public static int getViewerMenuPage(int defaultPage) {
        // The caller supplies the default, so different screens can start on different pages while
        // sharing one stored value.
        return prefs.getInt("viewer_menu_page", defaultPage);
    }

    public static void setViewerMenuPage(int viewerMenuPage) {
        prefs.edit().putInt("viewer_menu_page", viewerMenuPage).apply();
    }

    public static int getPackagePage() {
        return prefs.getInt("package_page", 0);
    }

    public static void setPackagePage(int packagePage) {
        prefs.edit().putInt("package_page", packagePage).apply();
    }

    public static String getPagePerName() {
        // The four page-name defaults come from string resources, so they follow the device
        // language until a name is stored.
        return prefs.getString("page_per_name", BaseApplication.instance.getString(R.string.title_mine));
    }

    public static void setPagePerName(String currentPerName) {
        prefs.edit().putString("page_per_name", currentPerName).apply();
    }

    public static String getPageBsName() {
        return prefs.getString("page_bs_name", BaseApplication.instance.getString(R.string.page_book_store));
    }

    public static void setPageBsName(String currentBsName) {
        prefs.edit().putString("page_bs_name", currentBsName).apply();
    }

    public static String getPageDisName() {
        return prefs.getString("page_dis_name", BaseApplication.instance.getString(R.string.page_discover));
    }

    public static void setPageDisName(String currentDisName) {
        prefs.edit().putString("page_dis_name", currentDisName).apply();
    }

    public static String getPageRecName() {
        return prefs.getString("page_rec_name", BaseApplication.instance.getString(R.string.page_recommend));
    }

    public static void setPageRecName(String currentRecName) {
        prefs.edit().putString("page_rec_name", currentRecName).apply();
    }
}
