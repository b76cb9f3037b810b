package com.bravano.vvportal.pdf;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cn.syvevik.awBs2e4.R;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.ViewerBaseActivity;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.display.DisplayUtils;
import com.bravano.vvportal.helper.PageIndexUtils;
import com.bravano.vvportal.loader.BookDownloadManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.reader.callback.ViewerPageListener;
import com.bravano.vvportal.reader.core.ReadingHistory;
import com.bravano.vvportal.reader.core.state.ViewerState;
import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.reader.page.link.model.LinkPageData;
import com.bravano.vvportal.reader.page.state.ReaderPageState;
import com.bravano.vvportal.viewer.book.data.MenuData;
import com.bravano.vvportal.viewer.controller.ViewerPageController;
import com.bravano.vvportal.viewer.fullscreen.BaseLinkView;
import com.bravano.vvportal.viewer.fullscreen.LinkItemView;
import com.bravano.vvportal.viewer.menu.BookmarkMenuFragment;
import com.bravano.vvportal.viewer.menu.MenuFragment;
import com.bravano.vvportal.viewer.menu.MenuListFragment;
import com.bravano.vvportal.viewer.menu.MenuThumbnailFragment;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;
import com.bravano.vvportal.viewer.turning.AudioProgressFragment;
import com.bravano.vvportal.viewer.turning.ReaderToolbarFragment;
import com.bravano.vvportal.viewer.turning.TurningFragment;
import com.bravano.vvportal.viewer.turning.ViewerTurningFragment;
import com.bravano.vvportal.viewer.video.view.EmbedVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 书籍阅读页：按书号（KEY_BOOK_ID）从书籍库读出书、从媒体库读出书签、从书目录读出目录和链接，
 * 左右翻页（book.viewType 为 2 时上下翻页）显示已下载的页面文件。收费未购买的书只能读试读页，
 * 翻到试读页之后的一页时提示购买。
 */
public class BookActivity extends ViewerBaseActivity implements MenuListFragment.MenuItemClickListener,
        MenuThumbnailFragment.PageClickListener, BookmarkMenuFragment.BookmarkClickListener, LinkItemView.LinkListener,
        ViewerPageController, ViewerPageListener, ReaderToolbarFragment.ToolbarListener {

    public static final String TAG_MENU = "FRAG_VIEWER_MENU";
    private static final String TAG_PAGES = "FRAG_VIEWER_PAGES";

    // 从分享链接等外部打开时的来源，这时不显示分享按钮
    public static String launchSource;

    // 同一份阅读状态，各界面按自己用的类型取用
    public final ViewerState viewerState = new ViewerState();
    public final ReaderPageState readerPage = viewerState;
    public MenuData menuData = viewerState;

    public boolean isLocked;
    public boolean isSpreadMode;
    public boolean isCoverPage;
    public boolean suppressPageSelect;
    public boolean isLandscape;
    public boolean isSinglePage;
    public boolean pageJumped;

    private HashMap<Integer, LinkPageData> linkPages = new HashMap<>();
    private ViewerTurningFragment turningFragment;
    private TurningFragment scrollFragment;
    private BookToolbarFragment toolbar;
    private ViewerBookGestureDetectorView gestureView;
    private LinkItem selectedLink;
    private EmbedVideoView sharedVideoView;
    // 正在播放的音频片段 {起点, 当前, 终点, 总长, 链接号, 地址序号}（毫秒），没有时为 null
    private String[] audioParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 页面按新的屏幕方向重新排，不恢复旧的 Fragment
        super.onCreate(null);
        setContentView(R.layout.viewer_activity_book);
        gestureView = findViewById(R.id.gv_viewer_book);
        gestureView.setOnClickListener(v -> toggleToolbar());

        int bookId = getIntent().getIntExtra("KEY_BOOK_ID", 0);
        if (bookId != 0) loadBook(bookId);
    }

    private void loadBook(int bookId) {
        int userId = BaseApplication.instance.getCurrentUser() == null ? -1 : BaseApplication.instance.getCurrentUser().id;
        BaseApplication.instance.executor.execute(() -> {
            DbConnection db = BookDbManager.getInstance().openDatabase();
            DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
            try {
                BookItem book = ContentDao.getInstance().loadBookWithStat(db, session, bookId);
                ArrayList<Integer> bookmarks = BookDownloadManager.getInstance().getBookmarks(session, bookId, userId);
                runOnUiThread(() -> onBookLoaded(book, userId, bookmarks));
            } catch (Exception e) {
                ErrorLogger.log(e);
                runOnUiThread(this::finish);
            } finally {
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    private void onBookLoaded(BookItem book, int userId, ArrayList<Integer> bookmarks) {
        if (book == null || isFinishing()) {
            finish();
            return;
        }
        ViewerState s = viewerState;
        s.book = book;
        s.bookId = book.id;
        s.bookType = book.type;
        s.userId = userId;
        s.sessionStart = System.currentTimeMillis();
        s.bookmarkPages = bookmarks;

        // 试读：只有试读页和其后一张不显示的页，翻到那一页时提示购买
        isLocked = book.isLocked();
        s.previewMode = isLocked;
        s.totalPages = book.page;
        s.limited = isLocked;
        s.limitPage = Math.min(book.trialPage, book.page);
        s.lastPageHidden = s.limited;
        s.pageCount = s.limited ? s.limitPage + 1 : book.page;

        // 页面文件的位置与密码
        File bookDir = BookFileHelper.getBookFile(book.id, "");
        s.filePath = bookDir.getAbsolutePath();
        s.pageImagePathFormat = new File(bookDir, "preview/%d.jpg").getAbsolutePath();
        s.thumbnailUrlFormat = new File(bookDir, "thumb/%d.jpg").getAbsolutePath();
        s.password = DemoTool.socialESona(new String[]{String.valueOf(book.id), book.identifier});
        s.md5 = DemoTool.socialESona(new String[]{s.password, DemoTool.socialEQuinn()});

        BookContent content;
        try {
            content = BookContent.load(s, bookDir);
        } catch (Exception e) {
            ErrorLogger.log(e);
            content = new BookContent();
        }
        linkPages = content.links;
        com.bravano.vvportal.dialog.DisplayUtils.applyOrientation(this);
        layoutPages(content.pageWidth / content.pageHeight, book.viewType == 2);

        s.readPage = Math.min(ReadingHistory.open(book.id), s.limited ? s.limitPage : s.pageCount);
        s.shownPage = s.readPage;
        showPages(book.viewType == 2);
    }

    // 页面在屏幕上的位置：左右翻页时整页（横屏两页）居中放进屏幕，上下翻页时页宽铺满屏宽
    private void layoutPages(float aspect, boolean upDown) {
        DisplayMetrics dm = DisplayUtils.getDisplayMetrics();
        ViewerState s = viewerState;
        isLandscape = DisplayUtils.isLandscape();
        s.landscape = isLandscape;
        isSpreadMode = isLandscape && !upDown;
        isSinglePage = !isSpreadMode;
        float spreadAspect = isSpreadMode ? aspect * 2 : aspect;
        float scale = upDown ? dm.widthPixels / spreadAspect : Math.min(dm.widthPixels / spreadAspect, dm.heightPixels);
        s.pageWidth = s.viewWidth = s.contentWidth = spreadAspect * scale;
        s.pageHeight = s.viewHeight = s.displayHeight = scale;
        s.pageLeft = s.leftMargin = s.horizontalMargin = upDown ? 0 : (dm.widthPixels - s.pageWidth) / 2;
        s.pageTop = s.verticalMargin = upDown ? 0 : (dm.heightPixels - s.pageHeight) / 2;
        s.screenHeight = dm.heightPixels;
    }

    private void showPages(boolean upDown) {
        toolbar = new BookToolbarFragment();
        Fragment pages;
        if (upDown) {
            scrollFragment = TurningFragment.newInstance();
            scrollFragment.setPageListener(this);
            gestureView.setGestureCallback(scrollFragment.getGestureListener());
            pages = scrollFragment;
        } else {
            turningFragment = ViewerTurningFragment.newInstance();
            turningFragment.setController(this);
            gestureView.setListener(turningFragment.getTouchListener());
            pages = turningFragment;
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_viewer_turning, pages, TAG_PAGES)
                .add(R.id.fl_viewer_toolbar, toolbar)
                .commitNow();
    }

    @Override
    public boolean isReaderActivity() {
        return true;
    }

    public LinkPageData getLinkPage(int page) {
        return linkPages.get(page);
    }

    public TurningFragment.PageController getTurningController() {
        return scrollFragment.controller;
    }

    // 翻到某一页；试读的书不能越过试读页
    public void goToPage(int page) {
        if (viewerState.limited && page > viewerState.limitPage) {
            openPurchase(readerPage);
            return;
        }
        if (scrollFragment != null) {
            pageJumped = true;
            viewerState.readPage = page;
            scrollFragment.scrollToPage(page);
        } else if (turningFragment != null) {
            turningFragment.turnToPage(PageIndexUtils.getSpreadPages(isLandscape, readerPage.singlePageMode, readerPage.isReversed, readerPage.pageCount, page)[0]);
        }
    }

    // 显示的页变了：显示页码；到了试读页之后的一页时提示购买
    private void onPageShown(int page) {
        if (toolbar != null) toolbar.setPageNumber(getString(R.string.viewer_page_number, page, viewerState.limited ? viewerState.limitPage : viewerState.pageCount));
        if (viewerState.limited && page > viewerState.limitPage) openPurchase(readerPage);
    }

    public void toggleToolbar() {
        if (toolbar != null) toolbar.toggleToolbar();
    }

    public void showMenu() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_MENU) == null) {
            MenuFragment.newInstance().show(getSupportFragmentManager(), TAG_MENU);
        }
    }

    private void jumpFromMenu(int page) {
        Fragment menu = getSupportFragmentManager().findFragmentByTag(TAG_MENU);
        if (menu != null) ((DialogFragment) menu).dismiss();
        goToPage(page);
    }

    public void onMenuDismissed() {
        if (toolbar != null) toolbar.scheduleHideTimer();
    }

    @Override
    public void onMenuItemClick(int page) {
        jumpFromMenu(page);
    }

    @Override
    public void onPageClick(int page) {
        jumpFromMenu(page);
    }

    @Override
    public void onBookmarkClick(int page) {
        jumpFromMenu(page);
    }

    // ---------- 工具栏 ----------

    @Override
    public void onBookMarkClicked() {
        if (turningFragment != null) turningFragment.toggleCurrentBookmark();
        if (scrollFragment != null) scrollFragment.toggleCurrentPageMark();
    }

    @Override
    public void onQuitClicked() {
        finish();
    }

    @Override
    public void onMediaControlButtonClicked(View view) {
        if (audioParams != null && !viewerState.audioProgressShowing) {
            AudioProgressFragment.newInstance().show(getSupportFragmentManager(), "FRAG_AUDIO_PROGRESS");
        }
    }

    // ---------- 左右翻页 ----------

    @Override
    public void onPagerRebuilt() {
        turningFragment.bindPageContent(linkPages, new HashSet<>(linkPages.keySet()), null);
    }

    @Override
    public void setBookmarkChecked(boolean checked) {
        if (toolbar != null && toolbar.getView() != null) toolbar.getView().findViewById(R.id.btn_book_mark).setSelected(checked);
    }

    // 翻页停下后记下读到的页
    @Override
    public void updatePageMarks(HashSet<Integer> visiblePages, ArrayList<Integer> mainPages) {
        if (!mainPages.isEmpty()) ReadingHistory.record(mainPages.get(0), viewerState.shownPage);
    }

    @Override
    public LinkItem getSelectedLinkItem() {
        return selectedLink;
    }

    // 选中链接所在的页被回收：停下它的视频
    @Override
    public void onLinkViewReleased(BaseLinkView linkView) {
        linkView.releaseVideo();
        selectedLink = null;
    }

    @Override
    public void onPageChangeStart() {
        if (turningFragment != null) turningFragment.pauseAllPages();
    }

    @Override
    public void resetPageState() {
        selectedLink = null;
    }

    @Override
    public void updateVisiblePages(HashSet<Integer> pages) {
        if (!pages.isEmpty()) onPageShown(Collections.min(pages));
    }

    @Override
    public void onPanGesture() {
        onTouchGesture();
    }

    @Override
    public void onTouchGesture() {
        if (toolbar != null) toolbar.cancelHideTimer();
    }

    @Override
    public void onGestureFinished() {
        if (toolbar != null && viewerState.toolbarVisible) toolbar.scheduleHideTimer();
    }

    // ---------- 上下翻页 ----------

    @Override
    public void onPageUpdated() {
        onPageShown(viewerState.currentPage);
    }

    @Override
    public void onPageChanged() {
        ReadingHistory.record(viewerState.currentPage, viewerState.readPage);
    }

    @Override
    public void onMarkedPagesChanged(HashSet<Integer> markedPages) {
        onBookmarkStateChanged(viewerState.bookmarkPages.contains(viewerState.currentPage));
    }

    @Override
    public void onBookmarkStateChanged(boolean marked) {
        setBookmarkChecked(marked);
    }

    @Override
    public LinkItem getCurrentLink() {
        return selectedLink;
    }

    @Override
    public void showLinkView(BaseLinkView linkView) {
        onLinkViewReleased(linkView);
    }

    @Override
    public void onVisiblePagesChanged(HashSet<Integer> markedPages, ArrayList<Integer> currentPages) {
        onMarkedPagesChanged(markedPages);
        if (!currentPages.isEmpty()) onPageShown(currentPages.get(0));
    }

    @Override
    public void onGestureEnd() {
        onGestureFinished();
    }

    @Override
    public void onSingleTap() {
        toggleToolbar();
    }

    @Override
    public void onLongPress() {
        showMenu();
    }

    // ---------- 链接 ----------

    @Override
    public void onLinkTap(LinkItem linkItem) {
        selectedLink = linkItem;
    }

    // 点了链接：全屏视频、全屏图片、弹出文字由链接视图打开
    @Override
    public void onLinkBound(LinkItemView linkItemView, LinkItem linkItem) {
        linkItemView.loadContent();
    }

    @Override
    public void onLinkPrepared(LinkItem linkItem) {
        selectedLink = linkItem;
    }

    @Override
    public void onLinkRecycled(LinkItem linkItem) {
        if (linkItem == selectedLink) selectedLink = null;
    }

    // 链接的内容还没下载
    @Override
    public void onEmbedStateChanged(boolean embedLoading) {
        if (embedLoading) Toast.makeText(this, R.string.viewer_content_not_downloaded, Toast.LENGTH_SHORT).show();
    }

    public void onFullscreenImageShown() {
        if (toolbar != null && viewerState.toolbarVisible) toolbar.toggleToolbar();
    }

    // ---------- 视频与音频 ----------

    // 嵌入视频：2 播放时屏幕常亮，1 暂停后再亮四分钟
    public void setVideoPlayState(int state) {
        if (turningFragment != null) turningFragment.setKeepScreenOn(state);
        if (scrollFragment != null) scrollFragment.setKeepScreenOn(state);
    }

    public EmbedVideoView getSharedVideoView() {
        return sharedVideoView;
    }

    public void setSharedVideoView(EmbedVideoView videoView) {
        sharedVideoView = videoView;
    }

    // 打开全屏视频前交给阅读页保存的播放器
    public void addVideoView(EmbedVideoView videoView) {
        setSharedVideoView(videoView);
    }

    public String[] getAudioProgressParams() {
        return audioParams;
    }

    public void seekAudio(int position, int linkId, int urlIndex) {
        if (audioParams != null) audioParams[1] = String.valueOf(position);
    }
}
