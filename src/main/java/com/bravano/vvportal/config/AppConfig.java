package com.bravano.vvportal.config;

import android.os.Build;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.preference.AppPrefs;

/**
 * 应用配置：服务器地址、token、所属机构与应用身份、应用类型（模式）
 */
public class AppConfig {

    /** 服务器地址设置项（SharedPreferences 键），由部署方写入 */
    public static final String KEY_SERVER_URL = "server_url";

    // 机构 id（由 token 接口下发）
    public static int companyId = -1;

    // 密码须同时含字母和数字，修改密码/登录时附带原密码与验证码
    public static boolean strictPassword = true;

    // 本应用在服务器上的 id
    public int appId = 1536815751;
    public String appVersion = DemoTool.socialETeemo();
    public String osEdition = Build.VERSION.RELEASE;
    public String token = "";
    public String deviceToken = "";
    public String tokenTime = "";
    public String companyIdentifier = "";
    public String appIdentifier = "";
    public String coinName = "";
    public String baseUrl = "";
    public String shareUrl = "";
    public int categoryType = AppPrefs.getCategoryType();
    public int mode = AppPrefs.getAppType();
    // 个人中心：考试、相册板块
    public int showExamFlag;
    public int showAlbumFlag;

    /**
     * 接口根地址；关闭 SSL 后改走 http
     */
    public static String getServerUrl() {
        String url = AppPrefs.prefs.getString(KEY_SERVER_URL, "");
        return AppPrefs.isRequestSsl() ? url : url.replaceFirst("^https://", "http://");
    }

    /** 已取得应用信息 */
    public boolean isReady() {
        return AppPrefs.isAppEnabled();
    }

    // 班级板块
    public boolean isShowClassTab() {
        return AppPrefs.getGradeStatus() == 1;
    }

    public boolean isShowCollectTab() {
        return false;
    }

    public boolean isShowQATab() {
        return false;
    }

    // 宝宝板块（应用信息 baby status 为 1 时开启）
    public boolean isBabyEnabled() {
        return AppPrefs.getBabyStatus() == 1;
    }

    // 微信登录方式：1 应用内自动注册，2 网页授权
    public boolean isWxAppLogin() {
        return AppPrefs.getWxAutoRegister() == 1;
    }

    public boolean isWxWebLogin() {
        return AppPrefs.getWxAutoRegister() == 2;
    }

    // 机构功能开启
    public boolean isOrgEnabled() {
        return AppPrefs.getOrgStatus() == 1;
    }

    // 学号、姓名功能开启
    public boolean isStudentInfoEnabled() {
        return AppPrefs.getStuNumStatus() == 1;
    }

    public boolean needsSecurityParams() {
        return strictPassword;
    }

    public void setAppIdentity(String token, String deviceToken, String tokenTime) {
        this.token = token;
        this.deviceToken = deviceToken;
        this.tokenTime = tokenTime;
    }

    public void setAppType(int type) {
        mode = type;
    }

    public void setCompanyInfo(int companyId, String companyIdentifier, String appIdentifier, String coinName) {
        AppConfig.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.appIdentifier = appIdentifier;
        this.coinName = coinName;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSpeedUrl(String speedUrl) {
        baseUrl = speedUrl;
    }
}
