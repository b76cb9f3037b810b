package com.bravano.vvportal.recharge;

import java.util.List;

/**
 * 虚拟币档位的加载结果
 */
public class CoinWareEvent {
    public boolean success;
    public List<CoinWare> wares;

    public CoinWareEvent(boolean success, List<CoinWare> wares) {
        this.success = success;
        this.wares = wares;
    }
}
