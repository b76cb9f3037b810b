package com.bravano.vvportal.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.goods.model.GoodsBuyItem;
import com.bravano.vvportal.model.BookStateListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Arrays;

import cn.syvevik.awBs2e4.R;

/**
 * 购买记录页：保存的售卖项里的购买记录，按购买时间倒序显示
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
public class PurchaseRecordFragmentTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSavedPurchasesOfTheBook() {
        long now = System.currentTimeMillis() / 1000;
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            ContentValues book = new ContentValues();
            book.put("book_id", 7);
            book.put("book_name", "小王子");
            db.insert("book", null, book);
            BookStateListener goods = new BookStateListener(31, 7, 1, 0, 0, 0, 0, 1, 0, 0, 0);
            goods.buyList = Arrays.asList(
                    // 部分购买两课，期限已过
                    new GoodsBuyItem(now - 5000, now - 5000, 1000, 2, "11,12", false, 0, 2, -1, -1, -1, -1, -1, -1, 3.5, 1, 7, 1),
                    // 整本购买，永久有效
                    new GoodsBuyItem(now - 100, now - 100, 0, 1, "", true, 0, 2, -1, -1, -1, -1, -1, -1, 9.9, 1, 7, 1));
            BookProductDao.getInstance().savePeriod(db, goods);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }

        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PurchaseRecordFragment.newInstance(7, 1, 0, 20, false)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.findViewById(R.id.pft_purchase_record);
        assertEquals("小王子", ((TextView) root.findViewById(R.id.tv_pft_title)).getText().toString());
        RecyclerView rv = activity.findViewById(R.id.rv_purchase_record);
        assertEquals(2, rv.getAdapter().getItemCount());
        View whole = rv.getChildAt(0);
        assertEquals("整体购买", text(whole, R.id.tv_purchase_record_name));
        assertEquals("¥9.90", text(whole, R.id.tv_purchase_record_status));
        assertEquals("有效期：永久", text(whole, R.id.tv_purchase_record_period_time));
        assertEquals(View.GONE, whole.findViewById(R.id.tv_purchase_record_invalid).getVisibility());
        View part = rv.getChildAt(1);
        assertEquals("部分购买（2课时）", text(part, R.id.tv_purchase_record_name));
        assertEquals(View.VISIBLE, part.findViewById(R.id.tv_purchase_record_invalid).getVisibility());
    }
}
