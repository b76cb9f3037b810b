package com.bravano.vvportal.vip;

/**
 * 消息里带有兑换码，需弹出 VIP 兑换提示
 */
public class VipDialogEvent {
}
