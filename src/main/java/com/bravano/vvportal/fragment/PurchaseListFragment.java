package com.bravano.vvportal.fragment;

import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.dialog.FragmentNavigator;
import com.bravano.vvportal.model.ProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买记录：买过的商品（图书、系列、会员卡），点开看该商品的每次购买
 */
public class PurchaseListFragment extends ScreenFragment {

    public static PurchaseListFragment newInstance() {
        return new PurchaseListFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.purchase_record);
    }

    @Override
    protected void bindContent(View root) {
        List<ProductInfo> products;
        try {
            products = BookProductDao.getInstance().getPurchasedProducts(BookDbManager.getInstance().openDatabase());
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        List<String> names = new ArrayList<>();
        for (ProductInfo product : products) {
            names.add(product.name);
        }
        setItems(names);
        lvItems.setOnItemClickListener((parent, view, position, id) -> FragmentNavigator.showPurchaseRecord(getParentFragmentManager(),
                products.get(position).id, products.get(position).type, getContainerId()));
    }
}
