package com.bravano.vvportal.personal;

/**
 * 从首页打开的网页要求回到首页
 */
public class SwitchMainPageEvent {
}
