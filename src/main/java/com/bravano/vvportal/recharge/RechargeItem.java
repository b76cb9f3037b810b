package com.bravano.vvportal.recharge;

/**
 * 充值商品
 */
public class RechargeItem {
    public String productId;
}
