package com.bravano.vvportal.event;

/**
 * 微信登录：失败，或取到微信用户（openId、昵称）
 */
public class WxLoginEvent {
    public boolean success;
    public String openId;
    public String nickName;

    public WxLoginEvent(boolean success) {
        this.success = success;
    }

    public WxLoginEvent(boolean success, String openId, String nickName) {
        this.success = success;
        this.openId = openId;
        this.nickName = nickName;
    }
}
