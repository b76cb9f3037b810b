package com.bravano.vvportal.login.event;

/**
 * 需要先登录
 */
public class LoginRequiredEvent {
}
