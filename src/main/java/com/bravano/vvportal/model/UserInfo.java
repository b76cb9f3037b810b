package com.bravano.vvportal.model;

/**
 * 当前登录的用户
 */
public class UserInfo {
    public int id;
}
