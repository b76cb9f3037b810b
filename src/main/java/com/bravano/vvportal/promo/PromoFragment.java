package com.bravano.vvportal.promo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.DateFormats;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.event.PromoResultEvent;
import com.bravano.vvportal.event.PromoWalletUpdatedEvent;
import com.bravano.vvportal.fragment.ScreenFragment;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;
import com.bravano.vvportal.promo.dao.CashRecordDao;
import com.bravano.vvportal.promo.dao.PromoWalletDao;
import com.bravano.vvportal.promo.dao.RebateRecordDao;
import com.bravano.vvportal.promo.model.CashRecord;
import com.bravano.vvportal.promo.model.PromoWallet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 推广：钱包（fetchPromoWallet 存库后发 PromoWalletUpdatedEvent，本页从库里读出余额、返利与提现记录）；
 * 分享推广码（showPromoPopup 生成二维码，发 PromoResultEvent，本页显示）
 */
public class PromoFragment extends ScreenFragment {
    private ImageView ivQrCode;

    public static PromoFragment newInstance() {
        return new PromoFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.screen_promo);
    }

    @Override
    protected void bindContent(View root) {
        ivQrCode = new ImageView(requireContext());
        ivQrCode.setVisibility(View.GONE);
        ((LinearLayout) root).addView(ivQrCode, 2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        EventBus.getDefault().register(this);
        lvItems.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) request(true);
        });
        request(false);
    }

    // 钱包（fetchPromoWallet）或推广码（showPromoPopup），两者都用事件交回结果
    private void request(boolean code) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiCallback cb = new ApiCallback() {
                    @Override
                    public void onSuccess(String body, Map<String, String> params) {
                        DbConnection db = BookDbManager.getInstance().openDatabase();
                        try {
                            if (code) {
                                ApiResponseParser.showPromoPopup(db, body, params);
                            } else {
                                ApiResponseParser.fetchPromoWallet(db, body, params);
                            }
                        } catch (Exception e) {
                            onError(e);
                        } finally {
                            BookDbManager.getInstance().closeDatabase();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.log(e);
                        EventBus.getDefault().post(code ? new PromoResultEvent(false, null, null, null) : new PromoWalletUpdatedEvent());
                    }
                };
                if (code) {
                    ApiRequests.requestPromoCode(cb);
                } else {
                    ApiRequests.requestPromoWallet(cb);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWalletUpdated(PromoWalletUpdatedEvent event) {
        int userId = BaseApplication.instance.getCurrentUser().id;
        PromoWallet wallet;
        List<CashRecord> rebates;
        List<CashRecord> cashes;
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            wallet = PromoWalletDao.getInstance().load(db, userId);
            rebates = RebateRecordDao.getInstance().load(db, userId);
            cashes = CashRecordDao.getInstance().load(db, userId);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        if (wallet == null) {
            tvInfo.setText(R.string.data_load_error);
            return;
        }
        tvInfo.setText(getString(R.string.promo_wallet, wallet.amount, wallet.rebateTotal, wallet.cashTotal, wallet.thisMonthRebate));
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.promo_share));
        for (CashRecord r : rebates) {
            items.add(getString(R.string.promo_rebate, r.itemName, r.buyerName, r.amount));
        }
        for (CashRecord c : cashes) {
            items.add(getString(R.string.promo_cash, DateFormats.getDateFormat().format(new Date(c.time * 1000)), c.amount));
        }
        setItems(items);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPromoResult(PromoResultEvent event) {
        if (event.success && event.qrCode != null) {
            ivQrCode.setImageBitmap(event.qrCode);
            ivQrCode.setVisibility(View.VISIBLE);
            ivQrCode.setContentDescription(event.url);
            tvInfo.append("\n" + event.name + "\n" + event.url);
        } else if (!event.success) {
            tvInfo.append("\n" + getString(R.string.data_load_error));
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
