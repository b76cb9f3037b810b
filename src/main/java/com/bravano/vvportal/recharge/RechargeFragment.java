package com.bravano.vvportal.recharge;

import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.fragment.ScreenFragment;
import com.bravano.vvportal.fragment.dialog.PayDialogFragment;
import com.bravano.vvportal.loader.DialogHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.model.SubOrder;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 充值（应用的货币名）：余额与虚拟币档位（parseRechargeCoins 发 CoinWareEvent）；点档位下充值单（parseRechargeOrder），
 * 交给支付对话框（支付宝），支付回来向服务器查该单（handleRecharge：已到账时发 RechargeResultEvent），未到账显示支付未完成
 */
public class RechargeFragment extends ScreenFragment implements PayDialogFragment.PayCallback {
    private List<CoinWare> wares = new ArrayList<>();
    private SubOrder order;

    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.screen_recharge, BaseApplication.instance.appConfig.coinName);
    }

    @Override
    protected void bindContent(View root) {
        EventBus.getDefault().register(this);
        showBalance();
        lvItems.setOnItemClickListener((parent, view, position, id) -> createOrder(wares.get(position)));
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.requestRechargeCoins(new ApiCallback() {
                    @Override
                    public void onSuccess(String body, Map<String, String> params) {
                        ApiResponseParser.parseRechargeCoins(body);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.log(e);
                        EventBus.getDefault().post(new CoinWareEvent(false, null));
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    private void showBalance() {
        BookItem2 user = BaseApplication.instance.getCurrentUser();
        tvInfo.setText(getString(R.string.recharge_balance, user == null ? 0d : user.rate, BaseApplication.instance.appConfig.coinName));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinWare(CoinWareEvent event) {
        if (!event.success) {
            tvInfo.setText(R.string.data_load_error);
            return;
        }
        wares = event.wares;
        List<String> labels = new ArrayList<>();
        for (CoinWare ware : wares) {
            labels.add(getString(R.string.recharge_tier, ware.tierValue, BaseApplication.instance.appConfig.coinName));
        }
        setItems(labels);
        showBalance();
    }

    // 下充值单，得到单子后交给支付对话框
    private void createOrder(CoinWare ware) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.requestRechargeOrder(ware.tierId, new ApiCallback() {
                    @Override
                    public void onSuccess(String body, Map<String, String> params) {
                        RechargeItem item = new RechargeItem();
                        item.productId = ware.tierId;
                        SubOrder created;
                        try {
                            created = ApiResponseParser.parseRechargeOrder(BookDbManager.getInstance().openDatabase(), body, params, item);
                        } catch (Exception e) {
                            onError(e);
                            return;
                        } finally {
                            BookDbManager.getInstance().closeDatabase();
                        }
                        runOnUi(() -> {
                            if (created == null) {
                                tvInfo.setText(R.string.data_load_error);
                                return;
                            }
                            order = created;
                            DialogHelper.showPayDialog(getParentFragmentManager(), created.itemId, 99, 0,
                                    getString(R.string.recharge_tier, ware.tierValue, BaseApplication.instance.appConfig.coinName),
                                    (int) Math.round(Double.parseDouble(ware.tierValue) * 100), "", "", created.notifyUrl,
                                    RechargeFragment.this, null, "", "", null, 0, false);
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.log(e);
                        runOnUi(() -> tvInfo.setText(R.string.data_load_error));
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    // 支付对话框关了：以服务器为准查这一单，已到账时 handleRecharge 发 RechargeResultEvent
    @Override
    public void onPayResult(boolean paid) {
        SubOrder paying = order;
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.requestRechargeResult(paying, new ApiCallback() {
                    @Override
                    public void onSuccess(String body, Map<String, String> params) {
                        int code;
                        try {
                            code = ApiResponseParser.handleRecharge(body, params);
                        } catch (Exception e) {
                            onError(e);
                            return;
                        }
                        if (code != 1) runOnUi(() -> tvInfo.setText(R.string.pay_unpaid));
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.log(e);
                        runOnUi(() -> tvInfo.setText(R.string.pay_unpaid));
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeResult(RechargeResultEvent event) {
        showBalance();
        tvInfo.append("\n" + getString(R.string.recharge_done));
    }

    private void runOnUi(Runnable action) {
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            if (isAdded()) action.run();
        });
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
