package com.bravano.vvportal.event;

/**
 * 推广钱包数据已更新
 */
public class PromoWalletUpdatedEvent {
}
