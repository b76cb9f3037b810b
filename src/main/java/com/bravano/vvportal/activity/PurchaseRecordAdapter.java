package com.bravano.vvportal.activity;

import android.graphics.Color;

import cn.syvevik.awBs2e4.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.ProductInfo;
import com.bravano.vvportal.multimedia.PlaylistUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PurchaseRecordAdapter extends BaseMultiItemQuickAdapter<ProductInfo, BaseViewHolder> {
    private final SimpleDateFormat buyTimeFormat;
    private final SimpleDateFormat vipBuyTimeFormat;
    private final int invalidTextColor;
    private int secondaryTextColor;
    private int primaryTextColor;
    private int accentColor;

    public PurchaseRecordAdapter(List<ProductInfo> data) {
        super(data);
        addItemType(0, R.layout.holder_purchase_record);
        addItemType(1, R.layout.holder_purchase_record_vip);

        buyTimeFormat = new SimpleDateFormat(BaseApplication.instance.getString(R.string.sdf_buy_time), Locale.getDefault());
        vipBuyTimeFormat = new SimpleDateFormat(BaseApplication.instance.getString(R.string.vip_buy_time), Locale.getDefault());
        invalidTextColor = Color.parseColor("#cccccc");

        secondaryTextColor = BaseApplication.instance.getResources().getColor(R.color.c_8a8a8a);
        primaryTextColor = BaseApplication.instance.getResources().getColor(R.color.c_333333);
        accentColor = BaseApplication.instance.getResources().getColor(R.color.orange_2);
    }

    private void bindNormalItem(BaseViewHolder baseViewHolder, ProductInfo item, BaseApplication baseApp) {
        boolean teamBuyInProgress = false;
        if (item.partWholeStatus == 1) {
            baseViewHolder.setText(R.id.tv_purchase_record_name, R.string.buy_record_whole);
        } else {
            int partBuyNum = item.partList.size();
            baseViewHolder.setText(R.id.tv_purchase_record_name, baseApp.getString(R.string.buy_record_part, partBuyNum));
        }

        long nowSec = System.currentTimeMillis() / 1000;

        double price;
        if (item.isTeamBuy()) {
            baseViewHolder.setVisible(R.id.tv_purchase_record_team_buy, true);
            int toComplete = item.teamTotal - item.teamCount;
            long completeTimeSec = item.teamEnd - nowSec;
            price = item.teamPrice; // 拼团价格
            if (item.isTeamBuySuccess() || completeTimeSec <= 0) {
                baseViewHolder.setText(R.id.tv_purchase_record_team_buy, R.string.detail_team_buy_success);
            } else {
                String toCompleteTime = PlaylistUtils.formatTime(completeTimeSec, baseApp);
                String text = baseApp.getString(R.string.detail_team_buy_in_progress, toComplete, toCompleteTime);
                baseViewHolder.setText(R.id.tv_purchase_record_team_buy, text);
                teamBuyInProgress = true;
            }
        } else {
            price = item.buyPrice;
            baseViewHolder.setGone(R.id.tv_purchase_record_team_buy, false);
        }

        bindPrice(baseViewHolder, item, baseApp, price);
        applyTextColors(baseViewHolder, item, teamBuyInProgress, bindTimeInfo(baseViewHolder, item, baseApp, nowSec));
    }

    private void bindPrice(BaseViewHolder baseViewHolder, ProductInfo item, BaseApplication baseApp, double price) {
        if (item.isActivated()) {
            baseViewHolder.setText(R.id.tv_purchase_record_status, R.string.activate);
        } else {
            String priceStr = baseApp.getString(R.string.buy_record_price, price);
            baseViewHolder.setText(R.id.tv_purchase_record_status, priceStr);
        }
    }

    private void applyTextColors(BaseViewHolder baseViewHolder, ProductInfo item, boolean inProgressTeamBuy, boolean noValid) {
        if (item.valid) {
            baseViewHolder.setTextColor(R.id.tv_purchase_record_buy_time, secondaryTextColor);
            baseViewHolder.setTextColor(R.id.tv_purchase_record_period_time, secondaryTextColor);
            baseViewHolder.setTextColor(R.id.tv_purchase_record_team_buy, secondaryTextColor);
            baseViewHolder.setTextColor(R.id.tv_purchase_record_name, primaryTextColor);
            baseViewHolder.setTextColor(R.id.tv_purchase_record_status, accentColor);
        } else {
            baseViewHolder.setTextColor(R.id.tv_purchase_record_buy_time, invalidTextColor);
            baseViewHolder.setTextColor(R.id.tv_purchase_record_period_time, invalidTextColor);
            baseViewHolder.setTextColor(R.id.tv_purchase_record_name, invalidTextColor);
            baseViewHolder.setTextColor(R.id.tv_purchase_record_status, invalidTextColor);
            baseViewHolder.setTextColor(R.id.tv_purchase_record_team_buy, invalidTextColor);
            if (!item.isTeamBuy() || !inProgressTeamBuy) {
                if (noValid) { // 已过期且不在拼团中时显示已作废
                    baseViewHolder.setGone(R.id.tv_purchase_record_invalid, true);
                    return;
                }
            }
        }
        baseViewHolder.setGone(R.id.tv_purchase_record_invalid, false);
    }

    private boolean bindTimeInfo(BaseViewHolder baseViewHolder, ProductInfo item, BaseApplication baseApp, long nowSec) {
        boolean noValid = false;
        String buyTime = buyTimeFormat.format(item.buyTime * 1000L);
        String buyTimeStr = baseApp.getString(R.string.buy_time, buyTime);
        baseViewHolder.setText(R.id.tv_purchase_record_buy_time, buyTimeStr);

        if (item.periodEnd == 9999999999L) { // 永久有效
            String periodTime = baseApp.getString(R.string.period_time_forever);
            baseViewHolder.setText(R.id.tv_purchase_record_period_time, periodTime);
        } else {
            String startTime = buyTimeFormat.format(item.buyPeriodStart * 1000L);
            String endTime = buyTimeFormat.format(item.periodEnd * 1000L);
            String period = baseApp.getString(R.string.period_time, startTime, endTime);
            baseViewHolder.setText(R.id.tv_purchase_record_period_time, period);
            if (nowSec > item.periodEnd) {
                noValid = true;
            }
        }
        return noValid;
    }

    private void bindVipItem(BaseViewHolder baseViewHolder, ProductInfo item, BaseApplication baseApp) {
        baseViewHolder.setText(R.id.tv_purchase_vip_name, item.name);

        if (item.isActivated()) {
            baseViewHolder.setText(R.id.tv_purchase_vip_price, R.string.activate);
        } else {
            String price = baseApp.getString(R.string.rmb_with_price_2, item.buyPrice);
            baseViewHolder.setText(R.id.tv_purchase_vip_price, price);
        }

        String buyTime = vipBuyTimeFormat.format(item.buyTime * 1000L);
        String buyTimeStr = baseApp.getString(R.string.buy_time, buyTime);
        baseViewHolder.setText(R.id.tv_purchase_vip_time, buyTimeStr);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ProductInfo item) {
        BaseApplication baseApp = BaseApplication.instance;
        if (item.isVip()) {
            bindVipItem(baseViewHolder, item, baseApp);
        } else {
            bindNormalItem(baseViewHolder, item, baseApp);
        }
    }
}
