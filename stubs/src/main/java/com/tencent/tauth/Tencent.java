package com.tencent.tauth;

import android.app.Activity;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * Stand-in for the QQ Connect SDK's entry point (com.tencent.tauth.Tencent): keeps the open id and access
 * token the app hands it, as the SDK does. There is no QQ app or QQ service here: a login completes with
 * no open id or access token, so the user-info request that follows reports an error.
 */
public class Tencent {
    private final QQToken token = new QQToken();

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onComplete(new JSONObject());
        return 0;
    }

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
