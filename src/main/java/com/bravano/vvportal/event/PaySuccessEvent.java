package com.bravano.vvportal.event;

/**
 * 支付成功（EventBus）：书城首页重新读取频道
 */
public class PaySuccessEvent {
}
