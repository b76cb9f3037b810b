package com.bravano.vvportal.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.SafetyFile.StsFSCNativeClass;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.epubx.activity.fragment.ShowAltFragment;
import com.bravano.vvportal.loader.BookDownloadManager;
import com.bravano.vvportal.viewer.fullscreen.FullscreenImageFragment;
import com.bravano.vvportal.viewer.fullscreen.LinkItemView;
import com.bravano.vvportal.viewer.fullscreen.SmallVideoView;
import com.bravano.vvportal.viewer.menu.BookmarkMenuFragment;
import com.bravano.vvportal.viewer.menu.MenuListFragment;
import com.bravano.vvportal.viewer.menu.MenuThumbnailFragment;
import com.bravano.vvportal.viewer.pdf.turning.ViewerPageFragment;
import com.google.common.util.concurrent.MoreExecutors;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookActivityTest {
    private static final int FREE_BOOK = 9201;
    private static final int TRIAL_BOOK = 9202;
    private static final int SCROLL_BOOK = 9203;
    private static final int[] PAGE_COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
    // 书里嵌入文件的密钥编码（与 LinkItemView、FullscreenImageFragment 解密用的相同）
    private static final int[] EMBED_CODES = {12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34};

    private BookActivity activity;

    @Before
    public void setUp() throws Exception {
        BaseApplication.instance.executor = MoreExecutors.newDirectExecutorService();
        BaseApplication.instance.appConfig.baseUrl = "http://127.0.0.1:1/files";
        placeBook(FREE_BOOK, 3, 1, 0, 0, "{\"outline\":[{\"title\":\"第一章\",\"page\":1},{\"title\":\"第二章\",\"page\":3}],\"links\":["
                + "{\"page\":1,\"link_no\":1,\"link_id\":11,\"link_type\":1,\"action_type\":4,\"media_id\":\"701\",\"media\":\"v701.mp4\",\"x\":0.1,\"y\":0.1,\"w\":0.2,\"h\":0.1},"
                + "{\"page\":1,\"link_no\":2,\"link_id\":12,\"link_type\":1,\"action_type\":5,\"local\":\"full.png\",\"x\":0.1,\"y\":0.4,\"w\":0.2,\"h\":0.1},"
                + "{\"page\":1,\"link_no\":3,\"link_id\":13,\"link_type\":1,\"action_type\":6,\"local\":\"alt.txt\",\"x\":0.1,\"y\":0.7,\"w\":0.2,\"h\":0.1},"
                + "{\"page\":1,\"link_no\":4,\"link_id\":14,\"link_type\":3,\"media_id\":\"702\",\"media\":\"v702.mp4\",\"x\":0.5,\"y\":0.1,\"w\":0.4,\"h\":0.3}]}");
        placeBook(TRIAL_BOOK, 5, 3, 2, 0, "{}");
        placeBook(SCROLL_BOOK, 3, 1, 0, 2, "{}");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    // 书籍库里的书，书目录下的 book.json、每页的预览图和页面文件（纯色图片，按书的密码加密；试读的书只有试读页）
    private void placeBook(int id, int pages, int charge, int trialPages, int viewType, String content) throws Exception {
        ContentValues values = new ContentValues();
        values.put("book_id", id);
        values.put("book_identifier", "b" + id);
        values.put("book_name", "书" + id);
        values.put("book_page", pages);
        values.put("book_charge", charge);
        values.put("book_trial_page", trialPages);
        values.put("book_view_type", viewType);
        BookDbManager.getInstance().openDatabase().insert("book", null, values);
        BookDbManager.getInstance().closeDatabase();

        String password = DemoTool.socialESona(new String[]{String.valueOf(id), "b" + id});
        String md5 = DemoTool.socialESona(new String[]{password, DemoTool.socialEQuinn()});
        for (int p = 1; p <= (trialPages > 0 ? trialPages : pages); p++) {
            writeImage(BookFileHelper.getBookFile(id, "preview/" + p + ".jpg"), PAGE_COLORS[p - 1], DemoTool.socialEIrelia(new int[]{0}));
            writeImage(BookFileHelper.getPageFile(id, p, password), PAGE_COLORS[p - 1], md5);
            writeImage(BookFileHelper.getBookFile(id, "thumb/" + p + ".jpg"), PAGE_COLORS[p - 1], DemoTool.socialEIrelia(EMBED_CODES));
        }
        write(BookFileHelper.getBookFile(id, "v702.mp4"), new byte[]{0}, null);
        writeImage(BookFileHelper.getBookFile(id, "full.png"), Color.MAGENTA, DemoTool.socialEIrelia(new int[]{0, 0, 0, 0}));
        write(BookFileHelper.getBookFile(id, "alt.txt"), "页边说明".getBytes("UTF-8"), DemoTool.socialEIrelia(EMBED_CODES));
        write(BookFileHelper.getBookFile(id, "book.json"), content.getBytes("UTF-8"), null);
    }

    private static void writeImage(File file, int color, String key) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        write(file, png.toByteArray(), key);
    }

    private static void write(File file, byte[] data, String key) throws Exception {
        BookFileHelper.prepareFile(file);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        if (key != null) StsFSCNativeClass.SimpleEnCrypt(file.getAbsolutePath(), key, 100, 0, true, true);
    }

    private void open(int bookId) {
        Intent intent = new Intent(BaseApplication.instance, BookActivity.class).putExtra("KEY_BOOK_ID", bookId);
        activity = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        settle();
    }

    private static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    // 点书页右边缘翻到下一页
    private void tapRightEdge() {
        View gesture = activity.findViewById(R.id.gv_viewer_book);
        tapAt(gesture.getWidth() - 2, gesture.getHeight() / 2f);
    }

    // 手指点在视图中间，和用户一样经手势层分发
    private void tapOn(View view) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationOnScreen(at);
        activity.findViewById(R.id.gv_viewer_book).getLocationOnScreen(origin);
        tapAt(at[0] - origin[0] + view.getWidth() / 2f, at[1] - origin[1] + view.getHeight() / 2f);
    }

    private void tapAt(float x, float y) {
        View gesture = activity.findViewById(R.id.gv_viewer_book);
        long t = SystemClock.uptimeMillis();
        gesture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gesture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        settle();
    }

    private ViewerPageFragment page(int number) {
        Fragment turning = activity.getSupportFragmentManager().findFragmentById(R.id.fl_viewer_turning);
        for (Fragment f : turning.getChildFragmentManager().getFragments()) {
            if (f instanceof ViewerPageFragment && ((ViewerPageFragment) f).getPageLayout() != null
                    && f.getArguments().getInt("position") == number - 1) return (ViewerPageFragment) f;
        }
        throw new AssertionError("page " + number + " not shown");
    }

    // 页面清晰图中心的颜色
    private int renderedColor(int number) {
        return centerColor(page(number).getPageLayout().findViewById(R.id.iv_viewer_page_render), 0.5f);
    }

    private static int centerColor(ImageView view, float xFraction) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel((int) (bitmap.getWidth() * xFraction), bitmap.getHeight() / 2);
    }

    private String pageNumber() {
        return ((TextView) activity.findViewById(R.id.pageNumber)).getText().toString();
    }

    private <T extends Fragment> T menuPage(Class<T> type) {
        activity.findViewById(R.id.btn_footer_menu).performClick();
        settle();
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag(BookActivity.TAG_MENU);
        for (Fragment f : menu.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " missing");
    }

    private static ArrayList<String> texts(RecyclerView list, int id) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void opensAtPageOneAndTurnsToPageTwoDrawnFromItsFile() {
        open(FREE_BOOK);
        assertEquals("1 / 3", pageNumber());
        assertEquals(Color.RED, renderedColor(1));

        tapRightEdge();
        assertEquals(2, activity.readerPage.shownPage);
        assertEquals("2 / 3", pageNumber());
        assertEquals(Color.GREEN, renderedColor(2));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTwoPagesSideBySideAndTurnsBoth() {
        open(FREE_BOOK);
        View front = page(1).getPageLayout().findViewById(R.id.iv_viewer_page_front);
        View back = page(1).getPageLayout().findViewById(R.id.iv_viewer_page_back);
        assertEquals(Color.RED, centerColor((ImageView) front, 0.5f));
        assertEquals(Color.GREEN, centerColor((ImageView) back, 0.5f));
        assertEquals(front.getRight(), back.getLeft());
        ImageView render = page(1).getPageLayout().findViewById(R.id.iv_viewer_page_render);
        assertEquals(Color.RED, centerColor(render, 0.25f));
        assertEquals(Color.GREEN, centerColor(render, 0.75f));

        tapRightEdge();
        assertEquals(3, activity.readerPage.shownPage);
        assertEquals(Color.BLUE, centerColor(page(2).getPageLayout().findViewById(R.id.iv_viewer_page_render), 0.25f));
    }

    @Test
    public void trialBookStopsAfterItsTrialPagesAndAsksToBuy() {
        open(TRIAL_BOOK);
        tapRightEdge();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        tapRightEdge();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("《书9202》可以试读 2 页，购买后可阅读全书", shadowOf(dialog).getMessage().toString());
        tapRightEdge();
        assertEquals(3, activity.readerPage.shownPage);
        assertEquals(View.INVISIBLE, page(3).getPageLayout().findViewById(R.id.iv_viewer_page_render).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookmarkAddedAndRemovedShowsInTheBookmarkMenu() {
        open(FREE_BOOK);
        activity.findViewById(R.id.btn_book_mark).performClick();
        assertTrue(activity.findViewById(R.id.btn_book_mark).isSelected());
        RecyclerView list = menuPage(BookmarkMenuFragment.class).getView().findViewById(R.id.rv_menu_bookmark);
        settle();
        assertEquals("[第一章]", texts(list, R.id.tv_viewer_bookmark_title).toString());
        assertEquals("[1]", BookDownloadManager.getInstance().getBookmarks(DbConnectionManager.getInstance().openDatabase(), FREE_BOOK, -1).toString());
        DbConnectionManager.getInstance().closeDatabase();

        activity.onBookmarkClick(1);
        settle();
        activity.findViewById(R.id.btn_book_mark).performClick();
        list = menuPage(BookmarkMenuFragment.class).getView().findViewById(R.id.rv_menu_bookmark);
        settle();
        assertEquals(0, list.getChildCount());
        assertEquals("[]", BookDownloadManager.getInstance().getBookmarks(DbConnectionManager.getInstance().openDatabase(), FREE_BOOK, -1).toString());
        DbConnectionManager.getInstance().closeDatabase();
    }

    @Test
    public void outlineItemJumpsToItsPage() {
        open(FREE_BOOK);
        RecyclerView list = menuPage(MenuListFragment.class).getView().findViewById(R.id.rv_menu_menu);
        settle();
        assertEquals("[第一章, 第二章]", texts(list, R.id.tv_viewer_bookmark_title).toString());

        list.getChildAt(1).performClick();
        settle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(BookActivity.TAG_MENU));
        assertEquals(3, activity.readerPage.shownPage);
        assertEquals(Color.BLUE, renderedColor(3));
    }

    // 全屏图片在后台线程解密解码，显示后取中心颜色
    private static int fullscreenColor(ViewGroup container) throws InterruptedException {
        for (int i = 0; i < 100 && container.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) container.getChildAt(0)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    // 视图（如被回收的格子）已换去显示另一张图：先要的那张后解码完也不再显示
    @Test
    public void anImageFinishingLateDoesNotReplaceTheOneItsViewNowShows() throws Exception {
        File red = new File(BaseApplication.instance.getCacheDir(), "late/red.png");
        File green = new File(BaseApplication.instance.getCacheDir(), "late/green.png");
        writeImage(red, Color.RED, null);
        writeImage(green, Color.GREEN, null);
        // 一个线程、后到的任务先做：绿图先解码完，红图后到
        CountDownLatch hold = new CountDownLatch(1);
        ExecutorService lifo = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable task) {
                return offerFirst(task);
            }
        });
        lifo.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        BaseApplication.instance.executor = lifo;
        ImageView view = new ImageView(BaseApplication.instance);
        Robolectric.setupActivity(android.app.Activity.class).setContentView(view);
        ImageLoader.with(view).load(red.getPath()).into(view);
        ImageLoader.with(view).load(green.getPath()).into(view);
        hold.countDown();
        lifo.shutdown();
        assertTrue(lifo.awaitTermination(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertEquals(Color.GREEN, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
    }

    private LinkItemView link(int linkId) {
        ViewGroup layout = page(1).getPageLayout();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof LinkItemView && ((LinkItemView) v).linkItem.linkId == linkId) return (LinkItemView) v;
        }
        throw new AssertionError("link " + linkId + " missing");
    }

    // 每个链接点一次只打开一次；全屏视频的文件名来自 book.json 里链接的媒体
    @Test
    public void linksOpenWhatTheirActionNamesOncePerTap() throws InterruptedException {
        open(FREE_BOOK);

        tapOn(link(11));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/files/v701.mp4", video.getStringExtra("KEY_VIDEO_NTE_PATH"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        tapOn(link(12));
        Fragment image = activity.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT");
        assertTrue(image instanceof FullscreenImageFragment);
        assertEquals(Color.MAGENTA, fullscreenColor((ViewGroup) image.getView()));
        activity.onBackPressed();
        settle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT"));

        tapOn(link(13));
        settle();
        Fragment alt = activity.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT");
        assertTrue(alt instanceof ShowAltFragment);
        assertEquals("页边说明\n", ((TextView) alt.getView().findViewById(R.id.tv_show_alt)).getText().toString());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShowAltFragment).count());
    }

    // 嵌入视频：点播放在页内播放下载的文件，放大按钮打开同一视频的全屏页
    @Test
    public void embeddedVideoPlaysInThePageAndZoomsToFullScreen() {
        open(FREE_BOOK);
        SmallVideoView video = link(14).getEmbedVideoLayout();
        video.findViewById(R.id.vi_video_center_play).performClick();
        String file = BookFileHelper.getBookFile(FREE_BOOK, "v702.mp4").getAbsolutePath();
        assertEquals(file, shadowOf((VideoView) video.rootLayout.getChildAt(0)).getVideoPath());

        video.findViewById(R.id.iv_video_zoom_button).performClick();
        settle();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFVideoActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(file, full.getStringExtra("KEY_VIDEO_LOCAL_PATH"));
        assertEquals("http://127.0.0.1:1/files/v702.mp4", full.getStringExtra("KEY_VIDEO_NTE_PATH"));
    }

    // 缩略图页：有缩略图的页显示它（书目录 thumb/页码.jpg），没有的显示空白页
    @Test
    public void thumbnailMenuShowsEachPagesThumbnailOrTheBlankPage() throws InterruptedException {
        BookFileHelper.getBookFile(FREE_BOOK, "thumb/3.jpg").delete();
        open(FREE_BOOK);
        RecyclerView list = menuPage(MenuThumbnailFragment.class).getView().findViewById(R.id.rv_menu_thumbnail);
        ImageView second = null;
        for (int i = 0; i < 100 && (second == null || second.getScaleType() != ImageView.ScaleType.FIT_XY); i++) {
            Thread.sleep(20);
            settle();
            second = list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.iv_viewer_thumbnail_right);
        }
        assertEquals(Color.GREEN, centerColor(second, 0.5f));
        assertEquals(Color.WHITE, centerColor(list.getChildAt(1).findViewById(R.id.iv_viewer_thumbnail_left), 0.5f));
    }

    // 页图还没有的页显示空白页图（居中在白底上）
    @Test
    public void aPageWithoutItsImageShowsTheBlankPage() throws InterruptedException {
        BookFileHelper.getBookFile(FREE_BOOK, "preview/1.jpg").delete();
        open(FREE_BOOK);
        ImageView front = page(1).getPageLayout().findViewById(R.id.iv_viewer_page_front);
        for (int i = 0; i < 100 && front.getDrawable() == null; i++) {
            Thread.sleep(20);
            settle();
        }
        assertEquals(ImageView.ScaleType.CENTER, front.getScaleType());
        assertEquals(0xFFE0E0E0, centerColor(front, 0.5f));
    }

    @Test
    public void upDownBookScrollsToTheNextPage() {
        open(SCROLL_BOOK);
        RecyclerView pages = activity.findViewById(R.id.rv_viewer_book);
        ImageView first = pages.getChildAt(0).findViewById(R.id.iv_turning_page);
        Bitmap bitmap = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        assertEquals("1 / 3", pageNumber());

        pages.smoothScrollBy(0, (int) activity.viewerState.pageHeight);
        settle();
        assertEquals(2, activity.viewerState.currentPage);
        assertEquals("2 / 3", pageNumber());
    }

    // 媒体库里没有扩展名的全屏视频：照常打开，首图为文件名加 .jpg
    @Test
    public void fullscreenVideoNamedWithoutExtensionOpens() throws Exception {
        placeBook(9401, 1, 1, 0, 0, "{\"links\":[{\"page\":1,\"link_no\":1,\"link_id\":21,\"link_type\":1,\"action_type\":4,"
                + "\"media_id\":\"703\",\"media\":\"v703\",\"x\":0.1,\"y\":0.1,\"w\":0.2,\"h\":0.1}]}");
        open(9401);
        tapOn(link(21));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/files/v703", video.getStringExtra("KEY_VIDEO_NTE_PATH"));
        assertEquals("http://127.0.0.1:1/files/v703.jpg", video.getStringExtra("KEY_IMAGE_URL"));
    }

    // 视频暂停（常亮四分钟）后又播放：一直常亮
    @Test
    public void screenStaysOnWhenTheVideoPlaysAgainAfterAPause() {
        open(SCROLL_BOOK);
        activity.setVideoPlayState(1);
        activity.setVideoPlayState(2);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    private String linkIds(int number) {
        ArrayList<Integer> ids = new ArrayList<>();
        ViewGroup layout = page(number).getPageLayout();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof LinkItemView) ids.add(((LinkItemView) layout.getChildAt(i)).linkItem.linkId);
        }
        return ids.toString();
    }

    // 双页：第 1 页与第 4 页有链接，重新绑定后每屏仍只有自己两页的链接
    @Test
    @Config(qualifiers = "land")
    public void spreadsKeepTheirOwnLinksWhenBoundAgain() throws Exception {
        placeBook(9402, 4, 1, 0, 0, "{\"links\":[{\"page\":1,\"link_no\":1,\"link_id\":31,\"link_type\":1,\"action_type\":5,\"local\":\"full.png\",\"x\":0.1,\"y\":0.1,\"w\":0.2,\"h\":0.1},"
                + "{\"page\":4,\"link_no\":2,\"link_id\":32,\"link_type\":1,\"action_type\":5,\"local\":\"full.png\",\"x\":0.1,\"y\":0.1,\"w\":0.2,\"h\":0.1}]}");
        open(9402);
        activity.onPagerRebuilt();
        settle();
        assertEquals("[31]", linkIds(1));
        assertEquals("[32]", linkIds(2));
    }
}
