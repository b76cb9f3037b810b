package com.bravano.vvportal.promo.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 推广分销：扫码带来的分销商与推广活动，请求时附上
 */
public class PromoAction implements Serializable {
    public String distributorId;
    public String promotionId;

    public boolean isValid() {
        return !TextUtils.isEmpty(distributorId) && !TextUtils.isEmpty(promotionId);
    }
}
