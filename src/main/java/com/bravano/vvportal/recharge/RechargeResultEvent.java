package com.bravano.vvportal.recharge;

/**
 * 充值结果
 */
public class RechargeResultEvent {
    public boolean success;
    public String message;

    public RechargeResultEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
