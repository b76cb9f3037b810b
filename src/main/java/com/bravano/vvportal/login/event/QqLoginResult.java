package com.bravano.vvportal.login.event;

/**
 * QQ 授权的结果（JSON：openid、access_token、expires_in）
 */
public class QqLoginResult {
    public Object response;

    public QqLoginResult(Object response) {
        this.response = response;
    }
}
