package com.bravano.vvportal.model;

/**
 * 当前登录的用户
 */
public class UserInfo {
    public int id;
    // 用户类型，2 为游客
    public int userType;
    // 会员类型（0 非会员）与到期时间（秒）
    public int vipType;
    public long vipEndTime;

    public boolean isGuest() {
        return userType == 2;
    }

    public boolean isVip() {
        return vipType != 0 && vipEndTime > System.currentTimeMillis() / 1000;
    }
}
