package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.activity.PurchaseRecordFragment;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.dialog.FragmentNavigator;
import com.bravano.vvportal.goods.model.GoodsBuyItem;
import com.bravano.vvportal.model.BookStateListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.syvevik.awBs2e4.R;

/**
 * 个人中心的购买记录：列出买过的商品，点开按购买时间倒序显示该商品保存的每次购买
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
public class AccountFragmentTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void click(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    @Test
    public void purchaseRecordsListTheBoughtBookAndItsPurchases() {
        long now = System.currentTimeMillis() / 1000;
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            ContentValues book = new ContentValues();
            book.put("book_id", 7);
            book.put("book_name", "小王子");
            db.insert("book", null, book);
            BookStateListener goods = new BookStateListener(31, 7, 1, 0, 0, 0, 0, 1, 0, 0, 0);
            goods.buyList = Arrays.asList(
                    new GoodsBuyItem(now - 5000, now - 5000, 1000, 2, "11,12", false, 0, 2, -1, -1, -1, -1, -1, -1, 3.5, 1, 7, 1),
                    new GoodsBuyItem(now - 100, now - 100, 0, 1, "", true, 0, 2, -1, -1, -1, -1, -1, -1, 9.9, 1, 7, 1));
            BookProductDao.getInstance().savePeriod(db, goods);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }

        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FragmentNavigator.showAccount(activity.getSupportFragmentManager(), "FRAG_ACCOUNT", null, android.R.id.content);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.getSupportFragmentManager().findFragmentByTag("FRAG_ACCOUNT").requireView().findViewById(R.id.lv_screen), "购买记录");

        ListView products = activity.getSupportFragmentManager().findFragmentByTag("FRAG_PURCHASE_LIST").requireView().findViewById(R.id.lv_screen);
        assertEquals(1, products.getAdapter().getCount());
        click(products, "小王子");
        View root = activity.getSupportFragmentManager().findFragmentByTag("FRAG_PURCHASE_RECORD").requireView();
        assertEquals("小王子", text(root, R.id.tv_pft_title));
        RecyclerView records = root.findViewById(R.id.rv_purchase_record);
        assertEquals(2, records.getAdapter().getItemCount());
        // 按购买时间倒序：整本购买永久有效在前，部分购买两课、期限已过的作废
        View whole = records.getChildAt(0);
        assertEquals("整体购买", text(whole, R.id.tv_purchase_record_name));
        assertEquals("¥9.90", text(whole, R.id.tv_purchase_record_status));
        assertEquals("有效期：永久", text(whole, R.id.tv_purchase_record_period_time));
        assertEquals(View.GONE, whole.findViewById(R.id.tv_purchase_record_invalid).getVisibility());
        View part = records.getChildAt(1);
        assertEquals("部分购买（2课时）", text(part, R.id.tv_purchase_record_name));
        assertEquals(View.VISIBLE, part.findViewById(R.id.tv_purchase_record_invalid).getVisibility());
    }

    // 购买记录还在查库时就关掉了：查完不再去动已解绑的界面
    @Test
    public void recordsStillLoadingWhenThePageClosesAreDropped() {
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        PurchaseRecordFragment fragment = PurchaseRecordFragment.newInstance(7, 1, 0, Integer.MAX_VALUE, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<Throwable>(), errors);
    }
}
