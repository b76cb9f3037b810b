package com.bravano.vvportal.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.model.ProductInfo;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.bookset.AppModeChecker;
import com.bravano.vvportal.BaseFragment;
import com.blankj.utilcode.util.CollectionUtils;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.vip.VipRecordReturnEvent;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PurchaseRecordFragment extends BaseFragment {
    private static final String KEY_SOURCE_ID = "1";
    private static final String KEY_CHANNEL_ID = "2";
    private static final String KEY_PAGE_INDEX = "3";
    private static final String KEY_PAGE_SIZE = "4";
    private static final String KEY_FROM_VIP_PAGE = "5";

    private Unbinder unbinder;
    private BaseActivity activity;
    private CompositeDisposable disposables;

    private View rootView;
    private int sourceId;
    private int channelId;
    private int pageIndex;
    private int pageSize;
    private boolean fromVipPage;
    private boolean vipMode;
    private List<ProductInfo> purchaseRecords;

    @BindView(R.id.pft_purchase_record)
    PopupFragmentTitle pft;
    @BindView(R.id.rv_purchase_record)
    RecyclerView rv;

    @BindColor(R.color.c_f6)
    int vipColor;

    public static PurchaseRecordFragment newInstance(int sourceId, int channelId, int pageIndex, int pageSize, boolean fromVipPage) {
        Bundle args = new Bundle();
        args.putInt(KEY_SOURCE_ID, sourceId);
        args.putInt(KEY_CHANNEL_ID, channelId);
        args.putInt(KEY_PAGE_INDEX, pageIndex);
        args.putInt(KEY_PAGE_SIZE, pageSize);
        args.putBoolean(KEY_FROM_VIP_PAGE, fromVipPage);
        PurchaseRecordFragment fragment = new PurchaseRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_record, container, false);
        unbinder = ButterKnife.bind(this, view);
        view.setOnTouchListener((v, event) -> true);
        rootView = view;
        loadRecords();
        return view;
    }

    @Override
    protected void onContextAttached(Context context) {
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceId = bundle.getInt(KEY_SOURCE_ID);
            channelId = bundle.getInt(KEY_CHANNEL_ID);
            pageIndex = bundle.getInt(KEY_PAGE_INDEX);
            pageSize = bundle.getInt(KEY_PAGE_SIZE);
            fromVipPage = bundle.getBoolean(KEY_FROM_VIP_PAGE);
        }
        vipMode = BookSetUtils.isVip(channelId);
        disposables = new CompositeDisposable();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        unbinder.unbind();
        super.onDestroyView();
    }

    private void loadRecords() {
        if (fromVipPage || vipMode) {
            pft.setBackgroundColor(Color.WHITE);
        }

        pft.setPTFReturnCallback(() -> {
            if (fromVipPage) {
                EventBus.getDefault().post(new VipRecordReturnEvent());
            } else
                activity.onPopupReturn();
        });

        disposables.add(Single.create((SingleOnSubscribe<List<ProductInfo>>) emitter -> {
            DbConnection connection = BookDbManager.getInstance().openDatabase();
            try {
                emitter.onSuccess(BookProductDao.getInstance().getPurchaseRecords(connection, sourceId, channelId, pageIndex, pageSize));
            } catch (Exception ex) {
                emitter.onError(ex);
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((result, throwable) -> {
            if (result != null) {
                purchaseRecords = result;
                setupViews();
            } else if (throwable != null) {
                ErrorLogger.log(throwable);
                activity.onDataLoadError();
            }
        }));
    }

    private void setupViews() {
        if (vipMode) {
            pft.setTitle(R.string.jiaoyijilu);
            rootView.setBackgroundColor(vipColor);
        } else {
            rootView.setBackgroundColor(Color.WHITE);
            if (AppModeChecker.isModeMin()) {
                pft.setTitle(com.umeng.umzid.R.string.app_name);
            } else if (CollectionUtils.isNotEmpty(purchaseRecords)) {
                ProductInfo firstRecord = purchaseRecords.get(0);
                pft.setTitle(firstRecord.name);
            }
        }

        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        rv.setLayoutManager(layoutManager);
        PurchaseRecordAdapter adapter = new PurchaseRecordAdapter(purchaseRecords);
        rv.setAdapter(adapter);
    }
}
