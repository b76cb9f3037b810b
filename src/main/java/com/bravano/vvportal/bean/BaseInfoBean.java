package com.bravano.vvportal.bean;

import org.json.JSONObject;

/**
 * 服务器应答的公共部分：服务器时间、状态码、错误信息
 */
public class BaseInfoBean {

    public long time;
    public int status;
    public JSONObject errorMessage;

    public BaseInfoBean() {
    }

    public BaseInfoBean(long time, int status, JSONObject errorMessage) {
        this.time = time;
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    // 被踢下线
    public boolean beenKick() {
        return status == 1215;
    }

    public boolean bookInvalid() {
        return status == 4012;
    }
}
