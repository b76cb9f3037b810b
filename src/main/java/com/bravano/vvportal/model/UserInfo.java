package com.bravano.vvportal.model;

/**
 * 当前登录的用户
 */
public class UserInfo {
    public int id;
    // 用户类型：2 游客
    public int userType;
    // 用户角色
    public int userRole;

    public boolean isGuest() {
        return userType == 2;
    }
}
