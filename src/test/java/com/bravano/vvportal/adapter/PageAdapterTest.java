package com.bravano.vvportal.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.BookSetUtils2Test;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.listener.CategoryListener;
import com.bravano.vvportal.listener.ChannelCallback;
import com.bravano.vvportal.listener.FilterListener;
import com.bravano.vvportal.listener.ItemActionListener;
import com.bravano.vvportal.listener.PageDataListener;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.GradeBook;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.training.datasource.TrainingBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageAdapterTest {
    private final List<Object> clicks = new ArrayList<>();

    public static Channel channel(int id, int type, String name, List<Series> series, List<BookGroup> groups) {
        return new Channel(id, 2001, "c2001", "a1536815751", type, name, 1, 1, 0, "", "ch" + id, 1, 0, 0, 0, 0, 0, 0, "", 0, 0, 0,
                series, groups, 0, 0, 0, 0, 0, "", new ArrayList<>(), new ArrayList<>(), 1536815751, 1, new ArrayList<>(), null, 0, -1, "", "");
    }

    public static Series series(int id, String name, ArrayList<BookItem> books, ArrayList<ClassroomInfo> services) {
        return new Series(id, "s" + id, 2001, "c2001", name, 1, "covers/s" + id, "", 1, 0, 0, "", "", "", books, books.size(), "1", 0, 0,
                0L, "", 0, services, new ArrayList<>(), false, "", 1536815751, 0);
    }

    static BookItem book(int id, String name) {
        BookItem book = BookSetUtils2Test.book(1, 1, 0);
        book.id = id;
        book.name = name;
        return book;
    }

    static ClassroomInfo web(String title) {
        return new ClassroomInfo(1, 1, title, "摘要", 1, 1, 1, 1, 1, 0, "http://127.0.0.1/web", "", false, "来源", 0, 0L, "", 0L, "",
                1, 0, 0, 0, 0, 0, 0, "", 0L, 0, "", "", "", 1, 1, 1, 0);
    }

    private Channel bookChannel(int type, String bookName) {
        return channel(type, type, "频道" + type, Collections.singletonList(series(type, "系列" + type,
                new ArrayList<>(Arrays.asList(book(type * 10, bookName), book(type * 10 + 1, bookName + "续"))), new ArrayList<>())), new ArrayList<>());
    }

    private PageAdapter adapter(FragmentActivity activity) {
        Recorder recorder = new Recorder();
        return new PageAdapter(activity, new SparseIntArray(), recorder, recorder, recorder, recorder, recorder, recorder);
    }

    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private RecyclerView show(FragmentActivity activity, PageAdapter adapter) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 60000);
        return rv;
    }

    @Test
    public void eachChannelKindBindsItsItems() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ArrayList<Channel> channels = new ArrayList<>();
        int[] bookKinds = {PageAdapter.TYPE_GRID_PAGER, PageAdapter.TYPE_CONTENT_LIST, PageAdapter.TYPE_SLIDER, PageAdapter.TYPE_BIG_COVER,
                PageAdapter.TYPE_PACKAGE, PageAdapter.TYPE_COURSE};
        for (int kind : bookKinds) channels.add(bookChannel(kind, "书" + kind));
        channels.add(bookChannel(PageAdapter.TYPE_BANNER, "横幅书"));
        channels.add(bookChannel(PageAdapter.TYPE_MICRO, "图标书"));
        channels.add(channel(3, PageAdapter.TYPE_NEWS, "资讯", Collections.singletonList(series(3, "资讯系列", new ArrayList<>(),
                new ArrayList<>(Collections.singletonList(web("今日新闻"))))), new ArrayList<>()));
        channels.add(channel(15, PageAdapter.TYPE_JOURNAL, "报刊", Collections.singletonList(series(15, "报刊系列", new ArrayList<>(),
                new ArrayList<>(Collections.singletonList(web("第一期"))))), new ArrayList<>()));
        GradeBook child = new GradeBook(2, 1, "a1", 2001, "c2001", 1, "童话", 3, 0, 0, 16);
        channels.add(channel(16, PageAdapter.TYPE_CATEGORY, "分类", new ArrayList<>(), Collections.singletonList(
                new BookGroup(1, 1, "a1", 2001, "c2001", "文学", 3, new ArrayList<>(Collections.singletonList(child)), 0, 0, "", 16, "", ""))));
        channels.add(channel(17, PageAdapter.TYPE_TRAINING, "培训", new ArrayList<>(), new ArrayList<>()));

        // 分类按列表显示（一级分类下横排二级分类）
        BaseApplication.instance.appConfig.categoryType = 1;
        PageAdapter adapter = adapter(activity);
        adapter.setChannels(channels, true);
        adapter.updateTrainingItems(Collections.singletonList(new Gson().fromJson("{\"trainingId\":801,\"trainingName\":\"整本书阅读\"}", TrainingBean.class)), 0, channels.size());
        RecyclerView rv = show(activity, adapter);
        assertEquals(channels.size(), rv.getChildCount());

        List<String> texts = new ArrayList<>();
        collectTexts(rv, texts);
        for (int kind : bookKinds) {
            assertTrue("频道" + kind, texts.contains("频道" + kind));
            // 大封面只有封面和按钮
            assertTrue("书" + kind, kind == PageAdapter.TYPE_BIG_COVER || texts.contains("书" + kind));
        }
        ViewPager bigCover = rv.getChildAt(3).findViewById(cn.syvevik.awBs2e4.R.id.vp_page_channel);
        assertEquals(2, bigCover.getAdapter().getCount());
        for (String expected : new String[]{"系列1", "系列2", "今日新闻", "第一期", "文学", "童话（3）", "整本书阅读"}) {
            assertTrue(expected + " in " + texts, texts.contains(expected));
        }
    }

    @Test
    public void bookClickReachesTheHandler() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PageAdapter adapter = adapter(activity);
        adapter.setChannels(new ArrayList<>(Collections.singletonList(bookChannel(PageAdapter.TYPE_CONTENT_LIST, "小王子"))), false);
        RecyclerView row = show(activity, adapter).getChildAt(0).findViewById(cn.syvevik.awBs2e4.R.id.rv_page_channel);
        row.getChildAt(0).performClick();
        assertEquals(1, clicks.size());
        assertEquals("小王子", ((BookItem) clicks.get(0)).name);
    }

    // 没有系列列表的横幅、图标频道：只显示频道名
    @Test
    public void bannerAndIconChannelsWithoutSeriesBind() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PageAdapter adapter = adapter(activity);
        adapter.setChannels(new ArrayList<>(Arrays.asList(channel(1, PageAdapter.TYPE_BANNER, "横幅", null, new ArrayList<>()),
                channel(2, PageAdapter.TYPE_MICRO, "图标", null, new ArrayList<>()))), false);
        List<String> texts = new ArrayList<>();
        collectTexts(show(activity, adapter), texts);
        assertTrue(texts.toString(), texts.contains("横幅") && texts.contains("图标"));
    }

    // 精品课程里方形与非方形封面混排：方形的也按非方形的高度排
    @Test
    public void aCourseRowWithMixedCoversUsesTheUsualHeight() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        BookItem square = book(51, "专栏");
        square.type = 5;
        Channel courses = channel(10, PageAdapter.TYPE_COURSE, "课程", Collections.singletonList(series(10, "课程系列",
                new ArrayList<>(Arrays.asList(square, book(52, "图书"))), new ArrayList<>())), new ArrayList<>());
        PageAdapter adapter = adapter(activity);
        adapter.setChannels(new ArrayList<>(Collections.singletonList(courses)), false);
        RecyclerView row = show(activity, adapter).getChildAt(0).findViewById(cn.syvevik.awBs2e4.R.id.rv_page_channel);
        View cover = row.getChildAt(0).findViewById(cn.syvevik.awBs2e4.R.id.iv_cover);
        assertEquals(new LayoutDimens(activity.getResources()).smallImgHeight, cover.getLayoutParams().height);
    }

    // 把适配器自己的列表再交给它：条目不丢
    @Test
    public void courseItemsSetFromTheirOwnListStay() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ShelfCourseAdapter adapter = new ShelfCourseAdapter(activity, new ArrayList<>(Arrays.asList(book(1, "甲"), book(2, "乙"))),
                new LayoutDimens(activity.getResources()), 1, new Recorder());
        adapter.setItems(adapter.getItems());
        assertEquals(2, adapter.getItemCount());
    }

    private class Recorder implements PageDataListener, BookActionHandler, ItemActionListener, CategoryListener, ChannelCallback, FilterListener {
        @Override
        public void onJournalPageChanged(int position, boolean lastPage) {
        }

        @Override
        public void savePosition(int position, int key) {
        }

        @Override
        public void onBookClick(BookItem book) {
            clicks.add(book);
        }

        @Override
        public void onSeriesClick(Series series) {
            clicks.add(series);
        }

        @Override
        public void onRead(BookItem book) {
        }

        @Override
        public void onBuy(BookItem book, String from) {
        }

        @Override
        public void onLogin() {
        }

        @Override
        public void onJournalClick(ClassroomInfo info) {
        }

        @Override
        public void onCategoryClick(BookGroup group, GradeBook child) {
        }

        @Override
        public void onCategoryImageClick(BookGroup group, Channel channel) {
        }

        @Override
        public void onChannelTitleClick(Channel channel) {
        }

        @Override
        public void onSliderClick(BookItem book) {
        }
    }
}
