package com.bravano.vvportal.event;

/**
 * 分享到微信成功（微信回调）
 */
public class WxShareSuccessEvent {
}
