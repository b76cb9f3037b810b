package com.bravano.vvportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.bookset.CacheFiles;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.server.ContentServer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * 从书城启动页点进去的页面：宝宝信息、充值、推广、我的笔记、我的机构，首页的精品课程
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
public class StoreScreensTest {
    private ContentServer server;
    private ActivityController<BookStoreActivity> controller;
    private BookStoreActivity activity;

    @Before
    public void start() throws Exception {
        AppPrefs.prefs.edit().clear().commit();
        BaseApplication.instance.appConfig = new AppConfig();
        BaseApplication.instance.babyInfo = null;
        server = new ContentServer();
        server.pointApp();
    }

    @After
    public void stop() throws InterruptedException {
        controller.pause().stop().destroy();
        BaseApplication.instance.executor.shutdown();
        BaseApplication.instance.executor.awaitTermination(20, TimeUnit.SECONDS);
        server.stop();
        RxJavaPlugins.reset();
        AppPrefs.prefs.edit().clear().commit();
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView homeList() {
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("FRAG_PAGE_REC");
        return home == null || home.getView() == null ? null : home.getView().findViewById(R.id.rv_page);
    }

    private void startStore() throws InterruptedException {
        controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        activity = controller.get();
        runUntil(() -> homeList() != null && homeList().getAdapter().getItemCount() > 0);
    }

    private View screen(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    private static String info(View screen) {
        return ((TextView) screen.findViewById(R.id.tv_screen_info)).getText().toString();
    }

    // 点列表里写着 label 的一项
    private static void click(View screen, String label) {
        ListView list = screen.findViewById(R.id.lv_screen);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private static List<Object> items(View screen) {
        ListView list = screen.findViewById(R.id.lv_screen);
        List<Object> items = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i));
        return items;
    }

    // 标题栏的 我的 -> 设置 -> option
    private View openOption(String option, String tag) {
        activity.findViewById(R.id.btn_title_menu).performClick();
        ShadowLooper.idleMainLooper();
        click(screen("FRAG_ACCOUNT"), "设置");
        click(screen("FRAG_OPTION"), option);
        return screen(tag);
    }

    private List<String> requestCodes() {
        List<String> codes = new ArrayList<>();
        for (JSONObject r : server.received) codes.add(r.optString("code"));
        return codes;
    }

    @Test
    public void babyInfoIsLoadedAndAGenderChangeSaved() throws Exception {
        startStore();
        View baby = openOption("宝宝信息", "FRAG_BABY_INFO");
        runUntil(() -> !info(baby).isEmpty());
        assertEquals("性别：女孩\n出生日期：2023-07-01", info(baby));
        click(baby, "男孩");
        runUntil(() -> info(baby).startsWith("性别：男孩"));
        assertEquals("性别：男孩\n出生日期：2023-07-01", info(baby));
        assertTrue(BaseApplication.instance.babyInfo.isBoy());
        // 再打开时从服务器取到的是保存过的
        BaseApplication.instance.babyInfo = null;
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(screen("FRAG_OPTION"), "宝宝信息");
        View again = screen("FRAG_BABY_INFO");
        runUntil(() -> !info(again).isEmpty());
        assertEquals("性别：男孩\n出生日期：2023-07-01", info(again));
    }

    // 我的 -> 充值按钮：档位与余额；点档位下单、交给支付（替代的支付宝不付款），查单仍未付
    @Test
    public void rechargeListsTheCoinTiersAndAPaymentEndsUnpaid() throws Exception {
        startStore();
        activity.findViewById(R.id.btn_title_menu).performClick();
        ShadowLooper.idleMainLooper();
        ((View) screen("FRAG_ACCOUNT").findViewById(R.id.tv_personal_btn_recharge).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        View recharge = screen("FRAG_RECHARGE");
        runUntil(() -> items(recharge).size() == 3);
        assertEquals("余额：0.00书币", info(recharge));
        assertEquals("30元 充值书币", items(recharge).get(1));
        click(recharge, "6元 充值书币");
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAG_PAY") != null);
        View pay = activity.getSupportFragmentManager().findFragmentByTag("FRAG_PAY").requireView();
        assertEquals("¥6.00", ((TextView) pay.findViewById(R.id.tv_pay_price)).getText().toString());
        pay.findViewById(R.id.btn_pay).performClick();
        runUntil(() -> info(recharge).equals("支付未完成"));
        assertEquals("支付未完成", info(recharge));
        assertTrue(requestCodes().containsAll(List.of("72929", "72942", "72961")));
        assertEquals(0d, BaseApplication.instance.getCurrentUser().rate, 0);
    }

    @Test
    public void promoShowsTheWalletWithItsRecordsAndTheSharedQrCode() throws Exception {
        startStore();
        View promo = openOption("推广", "FRAG_PROMO");
        runUntil(() -> items(promo).size() == 3);
        assertEquals("推广余额：36.50元\n累计返利：58.50元\n已提现：22.00元\n本月返利：12.00元", info(promo));
        assertEquals("返利：小王子（李妈妈）3.50元", items(promo).get(1));
        assertEquals("提现：2024-06-10 22.00元", items(promo).get(2));
        click(promo, "分享推广码");
        runUntil(() -> info(promo).endsWith("?u=" + BaseApplication.instance.getCurrentUser().id));
        ImageView qr = null;
        for (int i = 0; i < ((android.view.ViewGroup) promo).getChildCount(); i++) {
            if (((android.view.ViewGroup) promo).getChildAt(i) instanceof ImageView) qr = (ImageView) ((android.view.ViewGroup) promo).getChildAt(i);
        }
        assertNotNull(qr.getDrawable());
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertTrue(info(promo).contains("阅读推广员\n" + server.url() + "/share/promo?u="));
    }

    // 服务器出错时：充值档位与推广钱包都显示加载失败
    @Test
    public void coinAndWalletLoadFailuresAreShown() throws Exception {
        server.failWithPage("72929");
        server.failWithPage("72931");
        startStore();
        activity.findViewById(R.id.btn_title_menu).performClick();
        ShadowLooper.idleMainLooper();
        click(screen("FRAG_ACCOUNT"), "设置");
        click(screen("FRAG_OPTION"), "充值");
        View recharge = screen("FRAG_RECHARGE");
        runUntil(() -> info(recharge).equals("数据加载失败"));
        assertEquals("数据加载失败", info(recharge));
        assertTrue(items(recharge).isEmpty());
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(screen("FRAG_OPTION"), "推广");
        View promo = screen("FRAG_PROMO");
        runUntil(() -> info(promo).equals("数据加载失败"));
        assertEquals("数据加载失败", info(promo));
    }

    // 首页的精品课程（第 9 个频道）：课程类图书（10）按课程行列出
    @Test
    public void courseChannelListsItsCourseBooks() throws Exception {
        startStore();
        RecyclerView list = homeList();
        // 频道列表可能在取到页面数据后重排：每次都滚到该频道
        // 页面数据到后该频道才有课程：等到它的课程列表填好
        runUntil(() -> {
            list.scrollToPosition(8);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(8);
            RecyclerView courses = holder == null ? null : holder.itemView.findViewById(R.id.rv_page_channel);
            return courses != null && courses.getAdapter() != null && courses.getAdapter().getItemCount() == 2;
        });
        View channel = list.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("精品课程", ((TextView) channel.findViewById(R.id.tv_channel_title)).getText().toString());
        RecyclerView courses = channel.findViewById(R.id.rv_page_channel);
        assertEquals(2, courses.getAdapter().getItemCount());
        runUntil(() -> courses.getChildCount() == 2);
        assertEquals("古诗词精讲", ((TextView) courses.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("英语自然拼读", ((TextView) courses.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    // 我的 -> 我的笔记：阅读器存在书里的笔记按书列出，没有时说没有
    @Test
    public void noteListShowsTheNotesSavedInTheBooks() throws Exception {
        startStore();
        activity.findViewById(R.id.btn_title_menu).performClick();
        ShadowLooper.idleMainLooper();
        click(screen("FRAG_ACCOUNT"), "我的笔记");
        assertEquals("还没有笔记", info(screen("FRAG_NOTE_LIST")));
        activity.getSupportFragmentManager().popBackStackImmediate();
        CacheFiles.saveNoteJson(9201, "[{\"chapterId\": 2, \"chapterTitle\": \"第二章\", \"notes\": [{\"noteId\": \"n1\","
                + " \"autoNote\": \"所有的大人都曾经是小孩\", \"userNote\": \"要记住\", \"noteTime\": \"1700000000\"}]}]");
        click(screen("FRAG_ACCOUNT"), "我的笔记");
        assertEquals(List.of("《小王子》第二章\n所有的大人都曾经是小孩\n笔记：要记住"), items(screen("FRAG_NOTE_LIST")));
    }

    // 机构版应用（类型 9）的 我的机构：有机构时打开机构选择，选中的记为当前机构；没有机构时不打开
    @Test
    public void orgEntryOpensTheOrgPicker() throws Exception {
        startStore();
        BaseApplication.instance.appConfig.mode = 9;
        BaseApplication.instance.setOrgList(null);
        activity.findViewById(R.id.btn_title_menu).performClick();
        ShadowLooper.idleMainLooper();
        click(screen("FRAG_ACCOUNT"), "我的机构");
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        List<OrgBean> orgs = new Gson().fromJson("[{\"orgId\": 31, \"displayName\": \"第一实验小学\", \"selected\": 1},"
                + " {\"orgId\": 32, \"displayName\": \"城南阅读中心\"}]", new TypeToken<List<OrgBean>>() {
        }.getType());
        BaseApplication.instance.setOrgList(orgs);
        click(screen("FRAG_ACCOUNT"), "我的机构");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("城南阅读中心", picker.getListView().getAdapter().getItem(1));
        picker.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("城南阅读中心", BaseApplication.instance.getCurrentOrg().getValue().getDisplayName());
    }
}
