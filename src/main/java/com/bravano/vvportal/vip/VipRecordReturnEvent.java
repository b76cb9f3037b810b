package com.bravano.vvportal.vip;

/**
 * 从会员页打开的交易记录要返回会员页
 */
public class VipRecordReturnEvent {
}
