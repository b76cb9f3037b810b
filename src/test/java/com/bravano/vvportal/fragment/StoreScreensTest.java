package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * 书城首页起：搜索、分类的图书、消息与红点、激活，经替代内容服务器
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
        server = new ContentServer();
        server.pointApp();
        controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        activity = controller.get();
        runUntil(() -> {
            RecyclerView home = activity.findViewById(R.id.rv_page);
            return home != null && home.getAdapter().getItemCount() > 0;
        });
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

    // 最上面的该类页面
    private <T extends Fragment> T top(Class<T> type) {
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) found = type.cast(fragment);
        }
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(String.valueOf(list.getAdapter().getItem(i)));
        return items;
    }

    private static String info(Fragment fragment) {
        return ((TextView) fragment.requireView().findViewById(R.id.tv_screen_info)).getText().toString();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    // 点写着该字的控件（字本身不接点击时点其接点击的上层）
    private static void click(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void submit(EditText edit, String text) {
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchShowsHotKeywordsPagesTheResultsAndOpensOne() throws Exception {
        activity.findViewById(R.id.btn_title_search).performClick();
        ShadowLooper.idleMainLooper();
        SearchFragment search = top(SearchFragment.class);
        ListView list = search.requireView().findViewById(R.id.lv_screen);
        runUntil(() -> items(list).contains("古诗"));
        assertEquals(List.of("西游记", "法布尔", "古诗"), items(list));

        // 点热门词搜索；之后它也在最近的搜索里
        list.performItemClick(null, 2, 2);
        runUntil(() -> items(list).contains("古诗朗读"));
        assertEquals(List.of("古诗词精讲", "古诗朗读"), items(list));

        // * 搜出全部 16 本：每页 10 本，末尾“加载更多”取下一页
        EditText key = search.requireView().findViewById(R.id.et_search_key);
        submit(key, "*");
        runUntil(() -> list.getAdapter().getCount() == 11);
        assertEquals(activity.getString(R.string.search_more), items(list).get(10));
        list.performItemClick(null, 10, 10);
        runUntil(() -> list.getAdapter().getCount() == 16);
        assertEquals(16, items(list).size());
        assertTrue(items(list).contains("时间简史"));

        // 没有结果
        submit(key, "不存在的书");
        runUntil(() -> !info(search).isEmpty());
        assertEquals(activity.getString(R.string.search_none, "不存在的书"), info(search));
        assertEquals(0, list.getAdapter().getCount());

        // 点结果打开该书
        submit(key, "昆虫");
        runUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("昆虫记", ((TextView) top(BookDetailFragment.class).requireView().findViewById(R.id.tv_screen_title)).getText().toString());
    }

    @Test
    public void aChildCategoryListsItsOwnBooks() throws Exception {
        RecyclerView home = activity.findViewById(R.id.rv_page);
        for (int i = 0; findText(home, "文学") == null && i < home.getAdapter().getItemCount(); i++) {
            home.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
        }
        click(home, "文学");
        CategoryDetailFragment detail = top(CategoryDetailFragment.class);
        for (String[] child : new String[][]{{"童话（5）", "小王子", "夏洛的网", "绿野仙踪"}, {"小说（7）", "西游记", "三国演义", "水浒传"}}) {
            click(detail.requireView(), child[0]);
            RecyclerView books = top(MoreBookFragment.class).requireView().findViewById(R.id.rv_screen);
            runUntil(() -> books.getAdapter() != null && books.getChildCount() == 3);
            for (int i = 0; i < 3; i++) {
                assertEquals(child[i + 1], ((TextView) books.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
            }
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void messagesShowTheRedDotUntilEachIsRead() throws Exception {
        View dot = activity.findViewById(R.id.iv_personal_btn_red_dot);
        runUntil(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dot.getVisibility());
        activity.findViewById(R.id.btn_title_right).performClick();
        ShadowLooper.idleMainLooper();
        MessageFragment messages = top(MessageFragment.class);
        ListView list = messages.requireView().findViewById(R.id.lv_screen);
        // 打开时再取一次：已取过的消息不再发，列表不重复
        runUntil(() -> server.received.stream().filter(r -> r.optString("code").equals("72984")).count() == 2);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("本周新书", "欢迎来到书城"), items(list));

        list.performItemClick(null, 0, 0);
        assertEquals("《绿野仙踪》已上架，快去看看。", info(messages));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, dot.getVisibility());
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, dot.getVisibility());
        runUntil(() -> server.received.stream().filter(r -> r.optString("code").equals("72927")).count() == 2);
        // 两次标为已读在后台线程上发出，先后不定
        assertEquals(java.util.Set.of("5001", "5002"), server.received.stream().filter(r -> r.optString("code").equals("72927"))
                .map(r -> r.optJSONObject("data").optString("message_id")).collect(java.util.stream.Collectors.toSet()));
    }

    @Test
    public void activationShowsTheAnswerToEachCode() throws Exception {
        activity.findViewById(R.id.btn_title_left).performClick();
        ShadowLooper.idleMainLooper();
        ActivateFragment activate = top(ActivateFragment.class);
        EditText code = activate.requireView().findViewById(R.id.et_activate_code);
        View submit = activate.requireView().findViewById(R.id.btn_activate);
        String[][] cases = {{" ", activity.getString(R.string.activate_hint)}, {"NOPE", "激活码不存在"},
                {"VV2026A1", activity.getString(R.string.activate_success)}, {"VV2026A1", "激活码已被使用"}};
        for (String[] c : cases) {
            ((TextView) activate.requireView().findViewById(R.id.tv_screen_info)).setText("");
            code.setText(c[0]);
            submit.performClick();
            runUntil(() -> !info(activate).isEmpty());
            assertEquals(c[0], c[1], info(activate));
        }
    }
}
