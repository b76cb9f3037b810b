package com.tencent.connect.auth;

/**
 * Stand-in for the QQ Connect SDK's token holder (com.tencent.connect.auth.QQToken).
 */
public class QQToken {
    public String openId;
    public String accessToken;
    public String expiresIn;
}
