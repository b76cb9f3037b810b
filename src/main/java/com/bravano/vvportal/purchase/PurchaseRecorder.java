package com.bravano.vvportal.purchase;

import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookStateListener;

import java.util.ArrayList;

/**
 * 详情里带回的售卖项（含购买状态）存入书籍库
 */
public class PurchaseRecorder {

    public static void savePurchase(DbConnection db, int shelfId, ArrayList<BookStateListener> states, boolean save) {
        if (!save || states == null) return;
        for (BookStateListener state : states) {
            BookProductDao.getInstance().savePeriod(db, state);
        }
    }
}
