package com.bravano.vvportal.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.syvevik.awBs2e4.R;

import com.alipay.sdk.app.PayTask;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.event.PaySuccessEvent;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.multimedia.player.MediaItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Map;

/**
 * 购买：商品名、封面与价格（分），点支付交给支付宝；支付成功（resultStatus 9000）时发 PaySuccessEvent
 */
public class PayDialogFragment extends DialogFragment {
    private PayCallback payCallback;

    public interface PayCallback {
        void onPayResult(boolean paid);
    }

    public static PayDialogFragment newInstance(int itemId, int itemType, int itemTypeId, int itemPrice, String iconUrl, String description,
                                                String itemName, String buyUrl, BookStateListener state, String cloudKey0, String cloudKey1,
                                                ArrayList<MediaItem> itemList, int chooseIndex, boolean isSubscribing) {
        Bundle args = new Bundle();
        args.putInt("KEY_ITEM_ID", itemId);
        args.putInt("KEY_ITEM_TYPE", itemType);
        args.putInt("KEY_ITEM_TYPE_ID", itemTypeId);
        args.putInt("KEY_PRICE", itemPrice);
        args.putString("KEY_ICON", iconUrl);
        args.putString("KEY_NAME", itemName);
        args.putString("KEY_BUY_URL", buyUrl);
        PayDialogFragment fragment = new PayDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View root = inflater.inflate(R.layout.fragment_pay, container, false);
        ((TextView) root.findViewById(R.id.tv_pay_name)).setText(args.getString("KEY_NAME"));
        ((TextView) root.findViewById(R.id.tv_pay_price)).setText(getString(R.string.rmb_price, args.getInt("KEY_PRICE") / 100.0));
        ImageLoader2.loadCover(root.findViewById(R.id.iv_pay_cover), args.getString("KEY_ICON"), args.getInt("KEY_ITEM_TYPE_ID"));
        root.findViewById(R.id.btn_pay).setOnClickListener(v -> pay(requireActivity(), args));
        return root;
    }

    private void pay(Activity activity, Bundle args) {
        String order = "item_id=" + args.getInt("KEY_ITEM_ID") + "&item_type=" + args.getInt("KEY_ITEM_TYPE") + "&total_fee=" + args.getInt("KEY_PRICE")
                + "&notify_url=" + args.getString("KEY_BUY_URL");
        BaseApplication.instance.executor.execute(() -> {
            Map<String, String> result = new PayTask(activity).payV2(order, true);
            boolean paid = "9000".equals(result.get("resultStatus"));
            activity.runOnUiThread(() -> {
                if (paid) {
                    EventBus.getDefault().post(new PaySuccessEvent());
                }
                if (payCallback != null) payCallback.onPayResult(paid);
                dismissAllowingStateLoss();
            });
        });
    }
}
