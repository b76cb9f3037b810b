package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ Connect SDK's user-info request (com.tencent.connect.UserInfo). There is no QQ service
 * here: without an access token the request fails as the SDK's does; with one it still can't reach QQ, so it
 * reports a network error.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(token.accessToken == null || token.accessToken.isEmpty()
                ? new UiError(-1, "no access token") : new UiError(-2, "QQ service unreachable"));
    }
}
