package com.bravano.vvportal.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.UserMessage;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.GradeBook;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.multimedia.player.MediaItem;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
public class ContentDaoTest {
    private static final int APP_ID = 1536815751;
    private final ContentDao dao = ContentDao.getInstance();
    private DbConnection db;
    private DatabaseSession session;

    @Before
    public void setUp() {
        BaseApplication.instance.setCurrentUser(new BookItem2(7, 1, 0, 0L, 0.0, "", "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        db = BookDbManager.getInstance().openDatabase();
        session = DbConnectionManager.getInstance().openDatabase();
    }

    @After
    public void tearDown() {
        BookDbManager.getInstance().closeDatabase();
        DbConnectionManager.getInstance().closeDatabase();
        RxJavaPlugins.reset();
    }

    private static MediaItem media(int itemId, int sortOrder) {
        return new MediaItem(1, itemId, 1, sortOrder, "第" + itemId + "课", "", "", 0, 0, 0L, 0, 0, 0, 0, 0, 0, 1, "", "", 0L,
                1024, 0, 0, "", "", 0, 0, 0, "", 0, "", 0, "", "");
    }

    private static BookItem book(int id, String name, long updateTime, int charge, ArrayList<BookStateListener> states, List<MediaItem> media) {
        return new BookItem(id, "b" + id, 3, "cp3", name, "作者", "", charge, "cover" + id, 9.9, 19.9, "", 120, 1, 0, 0, updateTime,
                0L, 0L, 0, 10, 1, 0f, 0, states, false, "", "", media, 0, -1, 0, 0, 0, -1L, 0, -1);
    }

    private static Series series(int id, int type, String bookIds, ArrayList<BookItem> books, ArrayList<ClassroomInfo> services) {
        return new Series(id, "s" + id, 3, "cp3", "系列" + id, type, "", "", 1, 0, 0, "", "", bookIds, books, 0, null, 0, 0, 100L,
                "", 0, services, new ArrayList<>(), false, "", APP_ID, 0);
    }

    private static Channel channel(int id, int type, int order, String seriesIds, List<Series> series, List<BookGroup> groups, List<String> covers) {
        return new Channel(id, 3, "cp3", "app", type, "频道" + id, 0, 1, order, seriesIds, "c" + id, 0, 0, 0, 0, 0, 0, 0, "", 0, 0, 0,
                series, groups, 0, 0, 0, 0, 0, "", new ArrayList<>(), new ArrayList<>(), APP_ID, 1, covers, null, 0, 0, "", "");
    }

    private static ClassroomInfo web(int id, int order, int readCount) {
        return new ClassroomInfo(id, 40, "标题" + id, "摘要" + id, order, 6, 900 + id, 1, 0, 0, "http://127.0.0.1/w" + id, "", false, "",
                3, 0L, "", 0L, "", 1, 1, 1, 1, 0, 0, 0, "", -1L, -1, "", "", "", 1, 1, 1, readCount);
    }

    @Test
    public void booksAreStoredAndOnlyReplacedByNewerVersions() {
        BookStateListener bought = new BookStateListener(55, 11, 1, 0, 0, 0, 0, 1, 0, 0, 0);
        bought.isBought = 1;
        BookItem chinese = book(11, "语文", 100L, 3, new ArrayList<>(Collections.singletonList(bought)), Arrays.asList(media(2, 2), media(1, 1)));
        dao.saveBooks(db, session, new ArrayList<>(Arrays.asList(chinese, book(12, "数学", 100L, 3, new ArrayList<>(), new ArrayList<>()))));
        BookProductDao.getInstance().saveProduct(db, 11, chinese);

        BookItem loaded = dao.loadBookWithStat(db, session, 11);
        assertEquals("语文", loaded.name);
        assertEquals(19.9, loaded.originalPrice, 0);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(loaded.mediaList.get(0).itemId, loaded.mediaList.get(1).itemId));
        assertEquals(2, loaded.totalTaskCount);
        assertTrue(loaded.purchased);
        assertEquals(55, loaded.state.id);
        assertTrue(dao.loadBookWithStat(db, session, 12).isLocked());

        dao.saveBook(db, session, book(11, "旧语文", 50L, 1, new ArrayList<>(), null));
        assertEquals("语文", dao.loadBookById(db, session, 11).name);
        dao.saveBook(db, session, book(11, "新语文", 200L, 1, new ArrayList<>(), null));
        assertEquals("新语文", dao.loadBookById(db, session, 11).name);
        assertNull(dao.loadBookById(db, session, 13));
    }

    @Test
    public void channelsComeBackWithTheirSeriesBooksCoversAndCategories() {
        ArrayList<BookItem> books = new ArrayList<>(Arrays.asList(book(22, "二", 1L, 0, new ArrayList<>(), null), book(21, "一", 1L, 0, new ArrayList<>(), null)));
        GradeBook child = new GradeBook(81, APP_ID, "app", 3, "cp3", 80, "一年级上", 4, 1, 2, 5);
        BookGroup group = new BookGroup(80, APP_ID, "app", 3, "cp3", "一年级", 0, new ArrayList<>(Collections.singletonList(child)), 1, 0, "", 5, "", "");
        dao.saveChannelList(db, session, Arrays.asList(
                channel(4, 5, 1, "31", Collections.singletonList(series(31, 1, "21,22", books, null)), new ArrayList<>(), Arrays.asList("c1.png", "c2.png")),
                channel(5, 16, 2, "", new ArrayList<>(), Collections.singletonList(group), new ArrayList<>())), 1, APP_ID);

        ArrayList<Channel> channels = dao.loadChannelsByLocation(db, session, 1);
        assertEquals(Arrays.asList(5, 4), Arrays.asList(channels.get(0).id, channels.get(1).id));
        assertEquals("一年级上", channels.get(0).groups.get(0).children.get(0).name);
        Channel channel = channels.get(1);
        assertEquals(Arrays.asList("c1.png", "c2.png"), channel.covers);
        Series series = channel.series.get(0);
        assertEquals(31, series.id);
        assertEquals(Arrays.asList(21, 22), Arrays.asList(series.books.get(0).id, series.books.get(1).id));

        dao.saveChannelList(db, session, new ArrayList<>(), 1, APP_ID);
        assertTrue(dao.loadChannelsByLocation(db, session, 1).isEmpty());
    }

    @Test
    public void webUrlsOfAClassroomSeriesKeepOrderReadCountsAndPraise() {
        ArrayList<ClassroomInfo> services = new ArrayList<>(Arrays.asList(web(2, 2, 10), web(1, 1, 5)));
        dao.saveSeriesWebUrls(db, series(40, 3, "", new ArrayList<>(), services), false);
        dao.saveSeriesWebUrls(db, series(40, 3, "", new ArrayList<>(), new ArrayList<>(Arrays.asList(web(2, 2, 3), web(1, 1, 8)))), false);
        dao.saveNewsPraise(db, 902, 6, 9);
        dao.saveSeries(db, Collections.singletonList(series(40, 3, "", new ArrayList<>(), null)));

        List<ClassroomInfo> loaded = dao.loadSeries(db, session, 40, false, false, null, false, -1).services;
        assertEquals(Arrays.asList(1, 2), Arrays.asList(loaded.get(0).id, loaded.get(1).id));
        assertEquals(Arrays.asList(8, 10), Arrays.asList(loaded.get(0).readCount, loaded.get(1).readCount));
        assertEquals(9, loaded.get(1).upCount);
        assertTrue(loaded.get(1).isPraised);
        assertFalse(loaded.get(0).isPraised);
    }

    @Test
    public void messagesAboutMissingProductsAreDroppedAndReadStatusCounts() {
        dao.saveBooks(db, session, new ArrayList<>(Collections.singletonList(book(11, "语文", 1L, 0, new ArrayList<>(), null))));
        dao.saveMessages(db, new ArrayList<>(Arrays.asList(
                new UserMessage(1, "新书上架", "通知", 300L, 1, "11", "", null, 1, 7, 1, null),
                new UserMessage(2, "系列更新", "通知", 200L, 2, "99", "", null, 1, 7, 1, null),
                new UserMessage(3, "欢迎", "系统", 100L, 0, "", "", null, 2, 7, 1, null))), 7);

        ArrayList<UserMessage> messages = dao.loadMessages(db, session, 7, 1);
        assertEquals(Arrays.asList(1, 3), Arrays.asList(messages.get(0).id, messages.get(1).id));
        assertEquals(11, ((BookItem) messages.get(0).product).id);
        assertEquals(2, dao.countUnreadMessages(db, 7));
        dao.saveMessageRead(db, 1, 7);
        assertEquals(1, dao.countUnreadMessages(db, 7));
    }

    @Test
    public void searchRecordsKeepTheTwentyNewestWordsOfTheUser() throws InterruptedException {
        for (int i = 0; i < 22; i++) {
            dao.saveSearchWord(db, "词" + i);
            Thread.sleep(2);
        }
        dao.saveSearchWord(db, "词0");

        ArrayList<String> recent = dao.loadRecentSearches(db);
        assertEquals(20, recent.size());
        assertEquals("词0", recent.get(0));
        assertEquals("词21", recent.get(1));
        assertFalse(recent.contains("词1"));
        assertEquals(20, dao.loadRecentSearches(db).size());

        dao.saveSearchKeywords(db, new ArrayList<>(Arrays.asList("热词", "新书")));
        dao.saveSearchKeywords(db, new ArrayList<>(Collections.singletonList("童话")));
        assertEquals(Collections.singletonList("童话"), dao.loadSearchKeywords(db));

        dao.clearSearchRecords(db);
        assertTrue(dao.loadRecentSearches(db).isEmpty());
    }
}
