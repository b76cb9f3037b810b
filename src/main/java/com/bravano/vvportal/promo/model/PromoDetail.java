package com.bravano.vvportal.promo.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 推广区域：扫码带来的推广人与有效期，请求时附上
 */
public class PromoDetail implements Serializable {
    public String cId;
    public String cuId;
    public String dId;
    public String startTime;
    public String endTime;

    public boolean isValid() {
        return !TextUtils.isEmpty(cId) && !TextUtils.isEmpty(dId);
    }
}
