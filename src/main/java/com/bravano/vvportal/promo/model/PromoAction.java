package com.bravano.vvportal.promo.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 推广员（分销）：扫推广码得到，下单与请求时带给服务器
 */
public class PromoAction implements Serializable {
    public String distributorId;
    public String promotionId;

    public boolean isValid() {
        return !TextUtils.isEmpty(distributorId) && !TextUtils.isEmpty(promotionId);
    }
}
