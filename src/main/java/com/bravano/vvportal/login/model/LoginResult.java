package com.bravano.vvportal.login.model;

import com.bravano.vvportal.parser.WorkerResult;

/**
 * 验证码登录第一步的结果，带 phonekey
 */
public class LoginResult extends WorkerResult {
    public int code;
    public String phoneKey;

    public LoginResult(int code, String phoneKey) {
        super(code);
        this.code = code;
        this.phoneKey = phoneKey;
    }
}
