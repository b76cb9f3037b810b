package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 代替支付宝 SDK 的 PayTask（这里没有支付渠道）：每笔订单都答“支付失败”（resultStatus 4000），不会成为已付
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "no payment channel");
        result.put("result", "");
        return result;
    }
}
