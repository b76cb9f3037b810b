package com.bravano.vvportal.personal;

/**
 * 从首页打开的网页要求登录
 */
public class WebPageLoginEvent {
}
