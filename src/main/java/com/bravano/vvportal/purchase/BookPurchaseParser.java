package com.bravano.vvportal.purchase;

import android.util.Pair;
import android.util.SparseArray;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.goods.model.GoodsBuyItem;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookStateListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 由售卖项判断购买状态
 */
public class BookPurchaseParser {
    // 用户 id -> 本次运行中确认已购的商品 id
    private static final SparseArray<Set<Integer>> purchasedCache = new SparseArray<>();

    private static int memberId() {
        return BaseApplication.instance.getCurrentUser() == null ? -1 : BaseApplication.instance.getCurrentUser().id;
    }

    /**
     * 已购：有已购售卖项，或在 ownedIds（已购图书 id）里；checkPurchase 时还认本次运行中确认过的购买。
     * second 为已购售卖项的 id
     */
    public static Pair<Boolean, Set<String>> parsePurchase(int id, boolean checkPurchase, ArrayList<String> ownedIds, ArrayList<BookStateListener> states) {
        Pair<Boolean, Set<String>> pair = parseSeriesPurchase(states);
        boolean purchased = pair.first || (ownedIds != null && ownedIds.contains(String.valueOf(id)));
        if (checkPurchase) {
            Set<Integer> cache = purchasedCache.get(memberId());
            if (cache == null) {
                cache = new HashSet<>();
                purchasedCache.put(memberId(), cache);
            }
            if (purchased) cache.add(id);
            purchased = cache.contains(id);
        }
        return new Pair<>(purchased, pair.second);
    }

    public static Pair<Boolean, Set<String>> parseSeriesPurchase(List<BookStateListener> states) {
        Set<String> boughtIds = new HashSet<>();
        for (BookStateListener state : states) {
            if (state.isBought == 1) boughtIds.add(String.valueOf(state.id));
        }
        return new Pair<>(!boughtIds.isEmpty(), boughtIds);
    }

    /**
     * 当前有效的售卖项：已购的优先，否则第一项
     */
    public static BookStateListener parseStates(List<BookStateListener> states) {
        for (BookStateListener state : states) {
            if (state.isBought == 1) return state;
        }
        return states.isEmpty() ? null : states.get(0);
    }

    public static BookStateListener parseGoods(BookDetail product, int goodsId) {
        if (product == null || product.states == null) return null;
        for (BookStateListener state : product.states) {
            if (state.id == goodsId) return state;
        }
        return null;
    }

    /**
     * 有仍在有效期内的购买记录即为已购
     */
    public static void applyPurchaseState(BookStateListener state) {
        if (state.buyList == null) return;
        for (GoodsBuyItem item : state.buyList) {
            if (item.active) state.isBought = 1;
        }
    }

    /**
     * 购买是否有效：已购买；拼团的须已成团（teamStatus 2）；有期限的（秒）须未过期（按服务器时间）
     */
    public static boolean isBuyActive(long buyTime, long periodStart, long period, long teamEnd, int teamStatus, int teamBuying) {
        if (buyTime <= 0) return false;
        if (teamBuying == 1 && teamStatus != 2) return false;
        if (period <= 0) return true;
        long now = BaseApplication.instance.serverTime > 0 ? BaseApplication.instance.serverTime : System.currentTimeMillis() / 1000;
        return now < periodStart + period;
    }

    /**
     * 当前起作用的售卖项：已购的优先，否则第一个在售的
     */
    public static BookStateListener findActivePeriod(List<BookStateListener> states) {
        BookStateListener onSale = null;
        for (BookStateListener state : states) {
            if (state.isBought == 1) return state;
            if (onSale == null && !state.isSoldOut()) onSale = state;
        }
        return onSale;
    }

    /**
     * 优惠幅度最大（现价相对原价最低）的售卖项
     */
    public static BookStateListener findHighestRatePeriod(List<BookStateListener> states) {
        BookStateListener best = null;
        for (BookStateListener state : states) {
            if (state.basePrice <= 0) continue;
            if (best == null || state.primaryPrice / state.basePrice < best.primaryPrice / best.basePrice) best = state;
        }
        return best;
    }

    public static void clearCache(int memberId) {
        purchasedCache.remove(memberId);
    }
}
