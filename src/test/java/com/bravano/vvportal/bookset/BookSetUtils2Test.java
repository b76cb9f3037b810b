package com.bravano.vvportal.bookset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.BookItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookSetUtils2Test {
    private final Context context = BaseApplication.instance;
    private final TextView tvDiscount = new TextView(context);
    private final TextView tvSale = new TextView(context);

    static BookItem book(int type, int charge, double price) {
        return new BookItem(1, "b1", 2001, "c2001", "小王子", "圣埃克苏佩里", "", charge, "covers/b1", price, price, "", 96, 0, 0, 0,
                0L, 0L, 0L, 0, 0, type, 1f, 0, new ArrayList<>(), false, "", "", new ArrayList<>(), 0, 1, 0, 0, 0, -1L, 0, -1);
    }

    @Test
    public void updateTimeReadsAsMinutesHoursYesterdayOrDate() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("5分钟前", BookSetUtils2.formatTimeAgo(context, now - 5 * 60));
        assertEquals("3小时前", BookSetUtils2.formatTimeAgoWithSuffix(context, now - 3 * 3600, true));
        assertEquals("昨天", BookSetUtils2.formatTimeAgo(context, now - 30 * 3600));
        assertEquals("1分钟前", BookSetUtils2.formatTimeAgo(context, 0));
        assertTrue(BookSetUtils2.formatTimeAgo(context, now - 5 * 86400).matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void mediaFlagShowsOnlyForKnownKinds() {
        ImageView flag = new ImageView(context);
        for (int kind = 1; kind <= 3; kind++) {
            BookSetUtils2.setBookFlag(flag, kind);
            assertEquals(View.VISIBLE, flag.getVisibility());
        }
        BookSetUtils2.setBookFlag(flag, 0);
        assertEquals(View.INVISIBLE, flag.getVisibility());
    }

    @Test
    public void priceShowsSalePriceAndStrikesTheRegularOne() {
        BookItem item = book(1, 0, 20);
        item.state = new BookStateListener(1, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0);
        item.state.fixedPriceStatus = 1;
        item.state.fixedPrice = 9.9;
        BookSetUtils2.setBuyButtons(item, tvDiscount, tvSale);
        assertEquals("¥9.90", tvSale.getText().toString());
        assertEquals("¥20.00", tvDiscount.getText().toString());
        assertTrue((tvDiscount.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void chargeKindDecidesPriceText() {
        BookSetUtils2.setBuyButtons(book(1, 1, 20), tvDiscount, tvSale);
        assertEquals("免费", tvSale.getText().toString());
        BookSetUtils2.setBuyButtons(book(1, 2, 20), tvDiscount, tvSale);
        assertEquals("登录免费读", tvSale.getText().toString());

        BookSetUtils2.setBuyButtons(book(1, 4, 20), tvDiscount, tvSale);
        assertEquals(View.INVISIBLE, tvSale.getVisibility());
        BookItem soldOut = book(1, 0, 20);
        soldOut.state = new BookStateListener(2, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0);
        soldOut.state.isActive = 0;
        BookSetUtils2.setBuyButtons(soldOut, tvDiscount, tvSale);
        assertEquals(View.INVISIBLE, tvDiscount.getVisibility());
    }

    // 收费类型 1、4 可读，2 游客需登录，3 未购买需购买
    @Test
    public void actionButtonIsReadLoginOrBuy() {
        BookItem2 user = new BookItem2(1, 2, 0, 0L, 0.0, "", "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L);
        BaseApplication.instance.setCurrentUser(user);
        ImageView button = new ImageView(context);
        assertEquals(0, BookSetUtils2.setActionButton(true, book(1, 1, 0), button, false));
        assertEquals(1, BookSetUtils2.setActionButton(true, book(1, 2, 0), button, false));
        assertEquals(1, button.getTag(cn.syvevik.awBs2e4.R.id.book_set_action_free_type));
        BookItem paid = book(1, 3, 20);
        assertEquals(2, BookSetUtils2.setActionButton(true, paid, button, false));
        paid.purchased = true;
        assertEquals(0, BookSetUtils2.setActionButton(true, paid, button, true));
        assertEquals(View.GONE, button.getVisibility());
        user.type = 1;
        assertEquals(0, BookSetUtils2.setActionButton(false, book(1, 2, 0), button, false));
    }
}
