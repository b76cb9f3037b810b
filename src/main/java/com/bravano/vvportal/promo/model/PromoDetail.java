package com.bravano.vvportal.promo.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 分享来源：分享者（cuId）、分享活动（cId、dId）及有效期（秒）
 */
public class PromoDetail implements Serializable {
    public String cId;
    public String cuId;
    public String dId;
    public String startTime;
    public String endTime;

    // 有分享者且在有效期内
    public boolean isValid() {
        if (TextUtils.isEmpty(cuId) || TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) return false;
        long now = System.currentTimeMillis() / 1000;
        return now >= Long.parseLong(startTime) && now <= Long.parseLong(endTime);
    }
}
