package com.bravano.vvportal.login.event;

/**
 * 登录失败或被取消
 */
public class LoginFailEvent {
}
