package com.bravano.vvportal.recharge;

/**
 * 可购买的虚拟币档位
 */
public class CoinWare {
    public String tierId;
    public String tierValue;

    public CoinWare(String tierId, String tierValue) {
        this.tierId = tierId;
        this.tierValue = tierValue;
    }
}
