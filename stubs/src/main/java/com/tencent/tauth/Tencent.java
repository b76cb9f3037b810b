package com.tencent.tauth;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ Connect SDK's entry point (com.tencent.tauth.Tencent): keeps the open id and access
 * token the app hands it, as the SDK does.
 */
public class Tencent {
    private final QQToken token = new QQToken();

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public String getOpenId() {
        return token.openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresIn = expiresIn;
    }

    public QQToken getQQToken() {
        return token;
    }
}
