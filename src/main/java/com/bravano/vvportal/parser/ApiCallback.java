package com.bravano.vvportal.parser;

import java.util.Map;

/**
 * 接口请求回调：成功时得到应答正文和本次请求的参数（解密应答要用）
 */
public abstract class ApiCallback {

    public void onSuccess(String body, Map<String, String> params) {
        onResponse(body, params);
    }

    public void onResponse(String body, Map<String, String> params) {
    }

    public abstract void onError(Throwable e);
}
