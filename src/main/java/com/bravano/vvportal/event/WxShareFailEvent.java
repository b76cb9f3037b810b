package com.bravano.vvportal.event;

/**
 * 分享到微信失败或取消（微信回调）
 */
public class WxShareFailEvent {
}
