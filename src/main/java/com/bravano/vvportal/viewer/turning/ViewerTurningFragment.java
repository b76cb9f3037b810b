/*
 * Runs a page-turning book viewer built on a ViewPager, with a child zoom fragment layered over it
 * and a registry of per-page view callbacks. A turn goes through setCurrentPage to the pager. The
 * pager's onPageSelected calls goToPage and then schedulePageLoad. That rewrites the left, right
 * and shown page in the shared MenuData, logs the view, updates the controller, and after a 500 ms
 * debounce settles the page and refreshes the bookmark, zoom position and page marks.
 * GestureCallback and ZoomCallback route touch and zoom events to the zoom fragment or the
 * PageViewRegistry. onContextAttached must set bookActivity before onCreateView reads bookState
 * from it.
 */
package com.bravano.vvportal.viewer.turning;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.loader.BookDownloadManager;
import com.bravano.vvportal.display.DisplayUtils;
import com.bravano.vvportal.helper.PageIndexUtils;
import com.bravano.vvportal.helper.PageResolver;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.viewer.controller.ViewerPageController;
import com.bravano.vvportal.viewer.page.event.PageScrollEvent;
import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.reader.page.link.model.LinkPageData;
import com.bravano.vvportal.reader.page.link.model.LinkStyle;
import com.bravano.vvportal.viewer.fullscreen.BaseLinkView;
import com.bravano.vvportal.viewer.book.data.MenuData;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookPager;
import com.bravano.vvportal.viewer.pdf.turning.ViewerPageTransformer;
import com.bravano.vvportal.viewer.pdf.turning.ZoomFragment;
import com.bravano.vvportal.viewer.pdf.turning.PageAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class ViewerTurningFragment extends BaseFragment implements ViewerPageTransformer.Listener, ViewPager.OnPageChangeListener {
    /**
     * Delay in milliseconds before the settle work in schedulePageLoad runs. A new selection
     * inside this window cancels the pending run, so fast flipping settles only the last page
     * reached.
     */
    private static final int UI_SHOW_DELAY = 500;

    private ViewerBookPager viewPager;
    private View pageShadow;
    /**
     * Read from a dimension resource in updateShadowLayout and added to the position in
     * transformPage.
     */
    private float shadowWidth;
    /**
     * Ceiling of the right-edge value computed in updateShadowLayout. It is subtracted from the
     * position in transformPage.
     */
    private float shadowOffset;
    private int screenWidth;
    /**
     * Captured once in onCreateView. Wherever this is true and isSingleFirstPage is false, the
     * code works in two-page spreads and steps by 2 instead of 1.
     */
    public boolean isLandscape;
    /**
     * Copied from bookState.singlePageMode in onCreateView, not from a per-call argument.
     */
    public boolean isSingleFirstPage;
    private float leftMargin;
    private float verticalMargin;
    private float horizontalMargin;
    private float pageHeight;

    private FragmentManager fragmentManager;
    private BookActivity bookActivity;
    private ViewerPageController pageListener;

    private ZoomCallback zoomCallback;
    private ZoomFragment zoomFragment;
    public GestureCallback touchListener;

    /**
     * Created in onCreate, before onCreateView, so it exists for the whole view lifetime.
     * onDestroy empties it but never sets it to null.
     */
    public PageViewRegistry pageViews;

    /**
     * The same object as bookActivity.readerPage, so every write to leftPage, rightPage,
     * shownPage, isZoomMode or pageTurned here is seen by the activity too.
     */
    private MenuData bookState;
    private Handler handler;
    /**
     * Kept so a newer page selection can cancel the previous settle run before it fires.
     */
    private Runnable pendingPageLoad;
    /**
     * Pending removal of the keep-screen-on flag. It is kept so that a later setKeepScreenOn call
     * can cancel or restart it.
     */
    private Runnable clearFlagTask;

    public static ViewerTurningFragment newInstance() {
        return new ViewerTurningFragment();
    }

    // ==================== Zoom fragment ====================

    private void ensureZoomFragment() {
        // Looks the fragment up by tag first, so a zoom fragment the child manager restored after
        // recreation is reused instead of adding a second one. commitAllowingStateLoss does not
        // throw if state was already saved, and the add takes effect asynchronously.
        if (zoomFragment == null) {
            ZoomFragment existing = (ZoomFragment) fragmentManager.findFragmentByTag("tag_frag_viewer_zoom");
            if (existing == null) {
                zoomFragment = ZoomFragment.newInstance();
                FragmentTransaction tx = fragmentManager.beginTransaction();
                tx.add(R.id.rl_viewer_page_zoom, zoomFragment, "tag_frag_viewer_zoom");
                tx.commitAllowingStateLoss();
            } else {
                zoomFragment = existing;
            }
        }
    }

    private void setupZoomFragment() {
        // Must run before the isZoomMode check below, because it can switch bookState into zoom
        // mode.
        updateZoomScale();
        ensureZoomFragment();
        zoomCallback = new ZoomCallback();
        zoomFragment.setCallback(zoomCallback);
        // In zoom mode the pager is disabled and made invisible, so only the zoom layer receives
        // input and shows. viewPager is already bound by bindViews when this runs from
        // initTurningView.
        if (bookState.isZoomMode) {
            showZoomFragment();
            if (viewPager != null) {
                viewPager.setEnabled(false);
                viewPager.setVisibility(View.INVISIBLE);
            }
        } else {
            hideZoomFragment();
        }
    }

    private void showZoomFragment() {
        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx.show(zoomFragment);
        tx.commitAllowingStateLoss();
        // After showing, the zoom fragment is re-attached to the current left page's layout. That
        // layout is null if no page view is registered for bookState.leftPage.
        refreshPageLayout();
    }

    private void hideZoomFragment() {
        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx.hide(zoomFragment);
        tx.commitAllowingStateLoss();
        // Resetting the zoom fragment and then refreshing makes the pager page redraw without any
        // leftover zoom state.
        zoomFragment.reset();
        refreshPageViews();
    }

    public void refreshPageLayout() {
        RelativeLayout layout = getCurrentPageLayout();
        zoomFragment.attachTo(layout);
    }

    private void updateZoomPosition() {
        // Null-guarded because the delayed settle runnable and enterZoomMode both call this.
        if (zoomFragment != null) zoomFragment.setPage(bookState.leftPage);
    }

    public void onPanMove(float dx, float dy) {
        // A pan goes only to the view registered for the current left page, while a pinch goes to
        // every registered view.
        if (pageViews != null) pageViews.dispatchPan(bookState.leftPage, dx, dy);
    }

    public void onPinchZoom(float distance, float pivotX, float pivotY) {
        if (pageViews != null) pageViews.dispatchPinch(distance, pivotX, pivotY);
    }

    private void notifyZoomChanged(int page, int first, int second) {
        if (pageViews != null) pageViews.dispatchZoomChanged(page, first, second);
    }

    // ==================== Page navigation ====================

    public void rebuildPager() {
        if (viewPager == null) return;
        // Asking for the pager index of page pageCount gives the index of the last item. The
        // adapter count is that plus one. For example, an index of 5 means items 0 through 5.
        int pos = PageIndexUtils.getPagerIndex(isLandscape, isSingleFirstPage,
                bookState.isReversed, bookState.pageCount, bookState.pageCount);
        PageAdapter adapter = new PageAdapter(fragmentManager);
        adapter.setCount(pos + 1);
        viewPager.setAdapter(adapter);
        // The controller is told about the new adapter before the pager is moved back to the
        // current left page.
        if (pageListener != null) pageListener.onPagerRebuilt();
        smoothTurnToPage(bookState.leftPage);
    }

    public void smoothTurnToPage(int page) {
        setCurrentPage(page, true);
    }

    public void turnToPage(int page) {
        setCurrentPage(page, false);
    }

    public void setCurrentPage(int targetPage, boolean smooth) {
        // Targets that canShowPage rejects, such as a step past either end from turnNextPage or
        // turnPrevPage, return here and leave everything unchanged.
        boolean valid = PageIndexUtils.canShowPage(isLandscape, isSingleFirstPage,
                bookState.isReversed, bookState.pageCount, targetPage);
        if (!valid) return;

        // Views more than two steps from the target are released before the pager moves.
        if (pageViews != null) pageViews.recycleDistantPages(targetPage);

        int targetPagerIndex = PageIndexUtils.getPagerIndex(isLandscape, isSingleFirstPage,
                bookState.isReversed, bookState.pageCount, targetPage);
        int currentPagerIndex = viewPager.getCurrentItem();

        boolean pageChanged = (targetPagerIndex != currentPagerIndex);
        // A real move outside zoom mode sets pageTurned, which hideShadow clears later. In zoom
        // mode the zoom and page views are refreshed instead.
        if (pageChanged) {
            if (!bookState.isZoomMode) {
                bookState.pageTurned = true;
            }
            if (bookState.isZoomMode) {
                refreshPageViews();
            }
        }

        setPagerItem(smooth, targetPagerIndex, currentPagerIndex);
    }

    private void setPagerItem(boolean smooth, int targetPagerIndex, int currentPagerIndex) {
        // The smooth flag does not change how setCurrentItem scrolls. It only decides whether
        // goToPage is forced below.
        viewPager.setCurrentItem(targetPagerIndex);
        // ViewPager reports onPageSelected only when the item actually changes, so a same-item
        // request would never reach goToPage otherwise. Index 0 is also forced, which covers the
        // first turn after setAdapter when the pager already sits at 0. A repeated goToPage is
        // absorbed because schedulePageLoad cancels the earlier pending run.
        if (smooth && (targetPagerIndex == 0 || currentPagerIndex == targetPagerIndex)) {
            goToPage(targetPagerIndex, false);
        }
    }

    private boolean isPageOutOfRange(int[] spanPages) {
        // True when the current shownPage lies outside the given spread. For example, with
        // shownPage 4, spread {6,7} gives true and {4,5} gives false. In single-page mode only the
        // first entry is compared.
        return isLandscape && !isSingleFirstPage
                ? bookState.shownPage != spanPages[0] && bookState.shownPage != spanPages[1]
                : bookState.shownPage != spanPages[0];
    }

    // ==================== PagerAdapter ====================

    private void setupPager(int startPage) {
        PageAdapter adapter = new PageAdapter(fragmentManager);
        int pos = PageIndexUtils.getPagerIndex(isLandscape, isSingleFirstPage,
                bookState.isReversed, bookState.pageCount, bookState.pageCount);
        // Same item count rule as rebuildPager: the pager index of the last page plus one.
        adapter.setCount(pos + 1);

        // The pager receives the shared book state before its adapter is set.
        viewPager.setBookState(bookState);
        viewPager.setAdapter(adapter);

        ViewerPageTransformer transformer = new ViewerPageTransformer();
        // This fragment is the transformer's listener, which is how page movement drives
        // transformPage and hideShadow on the shadow view.
        transformer.setListener(this);
        viewPager.setPageTransformer(true, transformer);
        // Keeps two pager items on each side attached. This matches recycleDistantPages, which
        // keeps two neighbours on each side in the registry.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        // Posted instead of called directly, so the first turn runs on a later message-loop pass
        // after onCreateView has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                smoothTurnToPage(startPage);
            }
        });
    }

    // ==================== Initialization ====================

    private void initTurningView(int startPage) {
        // Zoom is set up before the pager so isZoomMode is settled before the adapter and the
        // initial turn exist.
        setupZoomFragment();
        setupPager(startPage);
        pageShadow.setAlpha(0f);

        // The margins and page height are copied into fields here because updateShadowLayout reads
        // the fields, not bookState.
        leftMargin = bookState.leftMargin;
        verticalMargin = bookState.verticalMargin;
        horizontalMargin = bookState.horizontalMargin;
        pageHeight = bookState.pageHeight;

        updateShadowLayout();
    }

    // ==================== Bookmark / state ====================

    public void updateBookmarkMark() {
        // The shown page comes from PageResolver using singlePageMode. The result updates both the
        // left page's view and the controller's bookmark checkbox.
        int shownPage = PageResolver.resolvePage(bookState.singlePageMode, bookState);
        boolean isBookmarked = refreshBookmarkState(shownPage);
        if (pageListener != null) pageListener.setBookmarkChecked(isBookmarked);
    }

    private boolean refreshBookmarkState(int shownPage) {
        // A page counts as bookmarked only if isPageVisible accepts it and it is in bookmarkPages.
        // The left page's view is updated as a side effect.
        boolean isBookmarked = PageIndexUtils.isPageVisible(bookState.pageCount, shownPage,
                bookState.categoryId) && bookState.bookmarkPages.contains(shownPage);
        notifyPageSelected(bookState.leftPage, shownPage, isBookmarked);
        return isBookmarked;
    }

    private void notifyPageSelected(int leftPage, int shownPage, boolean isBookmarked) {
        if (pageViews != null) pageViews.dispatchBookmark(leftPage, shownPage, isBookmarked);
    }

    private void toggleBookmark(int shownPage) {
        // Pages that isPageVisible rejects cannot be toggled. Nothing is updated or logged for
        // them.
        if (!PageIndexUtils.isPageVisible(bookState.pageCount, shownPage, bookState.categoryId)) return;

        boolean isBookmarked = bookState.bookmarkPages.contains(shownPage);
        int action;
        if (isBookmarked) {
            notifyPageSelected(bookState.leftPage, shownPage, false);
            if (pageListener != null) pageListener.setBookmarkChecked(false);
            // The Integer cast picks the remove-by-value overload. On a List, an int argument
            // would remove by index instead.
            bookState.bookmarkPages.remove((Integer) shownPage);

            // The view, the checkbox and the in-memory set are updated first, and then the stored
            // bookmark is removed through BookDownloadManager.
            BookDownloadManager.getInstance().removeBookmark(shownPage, bookState.bookId, bookState.userId);
            action = 1;
        } else {
            notifyPageSelected(bookState.leftPage, shownPage, true);
            if (pageListener != null) pageListener.setBookmarkChecked(true);
            bookState.bookmarkPages.add(shownPage);

            BookDownloadManager.getInstance().addBookmark(shownPage, bookState.bookId, bookState.userId);
            action = 2;
        }

        // Logged action code: 1 for a removal, 2 for an addition.
        StatisticLogger.logBookmark(bookState.bookId, bookState.book.id, shownPage, bookState.sessionStart, action);
    }

    public void toggleCurrentBookmark() {
        int currentPage = PageResolver.resolvePage(bookState.singlePageMode, bookState);
        toggleBookmark(currentPage);
    }

    // ==================== Link item forwarding ====================

    public void notifyNoteTapped(LinkItem item) {
        // A tapped item is sent to every registered page view, not only to the one showing it.
        if (pageViews != null) pageViews.dispatchLinkItemTapped(item);
    }

    public void notifyNoteChanged(LinkItem item, boolean adding, LinkStyle style) {
        // A changed item goes only to the view keyed by the first page of its spread. See
        // dispatchLinkItemChanged.
        if (pageViews != null) pageViews.dispatchLinkItemChanged(item, adding, style);
    }

    // ==================== Page marks ====================

    public void refreshPageMarks(MenuData curState, boolean outOfPageRange) {
        // mainPages holds the current page or pages that pass isPageVisible. visiblePages collects
        // the pages of every registered spread. Both are passed to the controller after
        // visiblePages is filtered again.
        HashSet<Integer> visiblePages = new HashSet<>();
        ArrayList<Integer> mainPages = new ArrayList<>();
        if (isLandscape && !isSingleFirstPage) {
            if (PageIndexUtils.isPageVisible(curState.bookId, curState.leftPage,
                    curState.categoryId, curState.pageCount)) {
                mainPages.add(curState.leftPage);
            }
            if (PageIndexUtils.isPageVisible(curState.bookId, curState.rightPage,
                    curState.categoryId, curState.pageCount)) {
                mainPages.add(curState.rightPage);
            }
            if (pageViews != null) {
                for (Integer pageSnap : pageViews.getPages()) {
                    // In spread mode each registry key is expanded to both pages of its spread.
                    // Spreads that do not come back with two entries are skipped.
                    int[] spanPages = PageIndexUtils.getSpreadPages(isLandscape, isSingleFirstPage,
                            curState.isReversed, curState.pageCount, pageSnap);
                    if (spanPages != null && spanPages.length == 2) {
                        visiblePages.add(spanPages[0]);
                        visiblePages.add(spanPages[1]);
                    }
                }
            }
        } else {
            if (PageIndexUtils.isPageVisible(curState.bookId, curState.leftPage,
                    curState.categoryId, curState.pageCount)) {
                mainPages.add(curState.leftPage);
                // In single-page mode the registry keys are used directly as page numbers. This
                // happens only when the current page itself is visible; otherwise visiblePages
                // stays empty.
                if (pageViews != null) visiblePages = pageViews.getPages();
            }
        }

        if (pageListener != null) {
            // Each collected page is checked again with isPageVisible, so the controller only
            // receives pages that pass it.
            HashSet<Integer> filteredVisible = new HashSet<>();
            for (Integer p : visiblePages) {
                if (PageIndexUtils.isPageVisible(curState.bookId, p, curState.categoryId, curState.pageCount)) {
                    filteredVisible.add(p);
                }
            }
            pageListener.updatePageMarks(filteredVisible, mainPages);
        }
    }

    // ==================== Link data binding ====================

    public void bindPageContent(HashMap<Integer, LinkPageData> pageData, HashSet<Integer> linkedPages, BaseLinkView linkView) {
        if (pageViews != null) pageViews.dispatchBindContent(pageData, linkedPages, linkView);
    }

    public BaseLinkView findNoteView(LinkItem item) {
        return pageViews != null ? pageViews.findLinkViewFor(item) : null;
    }

    // ==================== View lifecycle ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager makes the zoom fragment belong to this fragment rather than
        // to the activity.
        fragmentManager = getChildFragmentManager();
        // Created in onCreate on the main thread, so the settle and screen-flag runnables run on
        // the UI thread.
        handler = new Handler();
        pageViews = new PageViewRegistry();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_turning_left_right, container, false);
        // Order matters here. bookState and the orientation flags must be set before
        // computeCurrentPage, which writes leftPage and rightPage. Those must exist before
        // initTurningView reads them.
        bookState = bookActivity.readerPage;
        screenWidth = DisplayUtils.getDisplayMetrics().widthPixels;
        isLandscape = DisplayUtils.isLandscape();
        isSingleFirstPage = bookState.singlePageMode;
        int startPage = computeCurrentPage();
        bindViews(view);
        initTurningView(startPage);
        return view;
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.vp_viewer_book);
        pageShadow = view.findViewById(R.id.iv_page_shadow);
    }

    private int computeCurrentPage() {
        // Maps the saved shownPage to its spread, using isFirstSingle. The spread's first page
        // becomes the pager's start page.
        int[] spreadPages = PageIndexUtils.getSpreadPages(isLandscape, isSingleFirstPage,
                bookState.isReversed, bookState.pageCount, bookState.shownPage,
                bookState.isFirstSingle);
        bookState.leftPage = spreadPages[0];
        bookState.rightPage = spreadPages[1];
        // The pan offsets are clamped through bookState so a saved pan that no longer fits the
        // layout is pulled back into range.
        float[] drawBounds = PageIndexUtils.getPanOffsets(bookState.panX, bookState.panY);
        bookState.clampPan(drawBounds);
        return spreadPages[0];
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onContextAttached(Context context) {
        // The host must be a BookActivity. Any other activity makes this cast throw
        // ClassCastException.
        bookActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        // setKeepScreenOn checks for this null. goToPage, isZoomEnabled and dispatchBindContent
        // read bookActivity without a check, so they must only run while the fragment is attached.
        bookActivity = null;
        super.onDetach();
    }

    public void setController(ViewerPageController controller) {
        // The controller is optional. Every use in this class is null-checked.
        pageListener = controller;
    }

    @Override
    public void onStart() {
        super.onStart();
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        viewPager.setVisibility(View.INVISIBLE);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        pageListener = null;
        viewPager = null;
        // Cancels the pending settle run and any scheduled removal of the keep-screen-on flag,
        // since both run on this handler.
        handler.removeCallbacksAndMessages(null);
        if (pageViews != null) pageViews.clear();
        super.onDestroy();
    }

    // ==================== Touch handling ====================

    public GestureCallback getTouchListener() {
        // Created lazily and then reused, so repeated calls return the same listener instance.
        if (touchListener == null) touchListener = new GestureCallback();
        return touchListener;
    }

    public boolean tryTurnPage() {
        // Passes true as the first flag to both helpers. Returns whether a turn was made, and the
        // turn is not smooth.
        boolean canTurn = PageIndexUtils.canTurnPage(true, isLandscape, isSingleFirstPage,
                bookState.isReversed, bookState.pageCount, bookState.leftPage);
        if (canTurn) {
            turnToPage(PageIndexUtils.getTurnedLeftPage(true, isLandscape, isSingleFirstPage, bookState.leftPage));
        }
        return canTurn;
    }

    public void turnNextPage() {
        // Steps by a whole spread in two-page mode. For example, leftPage 4 becomes 6 in spread
        // mode and 5 in single-page mode.
        int nextPage = bookState.leftPage + (isLandscape && !isSingleFirstPage ? 2 : 1);
        turnToPage(nextPage);
    }

    public void turnPrevPage() {
        int prevPage = bookState.leftPage - (isLandscape && !isSingleFirstPage ? 2 : 1);
        turnToPage(prevPage);
    }

    /**
     * Routes gesture-detector events. Zoom gestures go to the zoom fragment, taps and pan-zoom go
     * to the current left page's view, and touch lifecycle events go to the controller.
     */
    public class GestureCallback implements ViewerBookGestureDetectorView.Listener {

        GestureCallback() {
        }

        @Override
        public void onNextPage() {
            turnNextPage();
        }

        @Override
        public void onPrevPage() {
            turnPrevPage();
        }

        @Override
        public boolean onGestureTap(float x, float y) {
            return pageViews != null ? pageViews.dispatchTap(bookState.leftPage, x, y) : false;
        }

        @Override
        public boolean onGesturePanZoom(float x, float y) {
            boolean consumed = false;
            // In zoom mode only the zoom fragment may consume the gesture. Otherwise only the
            // current left page's view may. The result is false when neither exists.
            if (bookState.isZoomMode) {
                if (zoomFragment != null) {
                    consumed = zoomFragment.panZoom(x, y) || consumed;
                }
            } else if (pageViews != null) {
                consumed = pageViews.dispatchPanZoom(bookState.leftPage, x, y) || consumed;
            }
            return consumed;
        }

        @Override
        public void onDoubleTap() {
            if (zoomFragment != null) zoomFragment.doubleTap();
        }

        @Override
        public void onGesturePinch(float dist, float tlX, float tlY) {
            if (zoomFragment != null) zoomFragment.pinch(dist, tlX, tlY);
        }

        @Override
        public void onScrollBegin(float tlX, float tlY) {
            // Entering zoom mode first makes the zoom fragment visible before it starts tracking
            // the scroll. enterZoomMode returns at once if zoom is already active.
            enterZoomMode();
            if (zoomFragment != null) {
                zoomFragment.beginScroll(tlX, tlY);
            }
        }

        @Override
        public void onScroll(float dx, float dy) {
            if (zoomFragment != null) zoomFragment.scroll(dx, dy);
        }

        @Override
        public void onScrollEnd(float dx, float dy) {
            // Also enters zoom mode here, so a scroll that ends without a begin event still
            // switches into zoom mode.
            enterZoomMode();
            if (zoomFragment != null) {
                zoomFragment.endScroll(dx, dy);
            }
        }

        @Override
        public void onCancelGesture() {
            if (zoomFragment != null) zoomFragment.cancelAnimation();
        }

        @Override
        public void onGesturePan(float vx, float vy) {
            if (zoomFragment != null) {
                zoomFragment.pan(vx, vy);
            }
            // The controller is notified even when no zoom fragment exists.
            if (pageListener != null) pageListener.onPanGesture();
        }

        @Override
        public void onGestureTouch(MotionEvent event) {
            if (pageListener != null) pageListener.onTouchGesture();
        }

        @Override
        public void onGestureRelease() {
            if (pageListener != null) pageListener.onGestureFinished();
        }
    }

    // ==================== ViewerPageTransformer callback ====================

    @Override
    public void transformPage(View page, float position) {
        // Every transformer callback makes the shadow fully opaque. It moves to position plus
        // shadowWidth minus shadowOffset; for example, 0 + 24 - 600 gives -576.
        pageShadow.setAlpha(1);
        float translationX = position + shadowWidth - shadowOffset;
        pageShadow.setTranslationX(translationX);
    }

    // ==================== ViewPager.OnPageChangeListener ====================

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging and settling both count as scrolling. Any other state, such as idle, clears it.
        // The left page's view and EventBus subscribers of PageScrollEvent receive the same flag.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
            case ViewPager.SCROLL_STATE_SETTLING:
                pageViews.dispatchScrolling(bookState.leftPage, true);
                EventBus.getDefault().post(new PageScrollEvent(true));
                break;
            default:
                pageViews.dispatchScrolling(bookState.leftPage, false);
                EventBus.getDefault().post(new PageScrollEvent(false));
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selections reported by the pager take the animated path, which the activity's
        // suppressPageSelect flag can swallow once.
        goToPage(position, true);
    }

    // ==================== Shadow ====================

    private void updateShadowLayout() {
        // Sizes the shadow to the page height with vertical margins on both sides. This runs
        // inside onCreateView, before the first layout, so the edited params take effect when the
        // view is first laid out.
        shadowWidth = getResources().getDimension(R.dimen.viewer_page_shadow_width);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pageShadow.getLayoutParams();
        lp.height = (int) pageHeight;
        lp.topMargin = (int) verticalMargin;
        lp.bottomMargin = (int) verticalMargin;
        // For example, 1080 - 40.5 - 500 = 539.5, which Math.ceil rounds up to 540.
        float rightEdge = screenWidth - leftMargin - horizontalMargin;
        shadowOffset = (float) Math.ceil(rightEdge);
    }

    @Override
    public void hideShadow() {
        // Clears pageTurned together with the shadow, ending the state that setCurrentPage set.
        pageShadow.setAlpha(0f);
        bookState.pageTurned = false;
    }

    // ==================== Zoom callbacks ====================

    private void updateZoomScale() {
        // Zoom is forced on only when the layout mode allows it, the screen is landscape with
        // single-page mode, and the book allows zoom.
        if (!isZoomEnabled()) return;
        if (!(isLandscape && isSingleFirstPage)) return;
        if (!bookState.allowZoom) return;

        // The ratio is clamped to the range 1 to 4. For example, 1500 / 600 = 2.5 turns zoom mode
        // on, while a ratio of 0.8 clamps to 1 and changes nothing.
        float scale = bookState.contentWidth / bookState.horizontalMargin;
        scale = Math.max(scale, 1f);
        scale = Math.min(scale, 4f);
        if (scale <= 1f) return;

        if (!bookState.isZoomMode) {
            bookState.isZoomMode = true;
        }
        // zoomScale is only ever raised here, never lowered, so a larger saved scale is kept.
        if (bookState.zoomScale < scale) {
            bookState.zoomScale = scale;
        }
    }

    private boolean isZoomEnabled() {
        // Layout mode 1 allows zoom only on tablets, and mode 2 never. Mode 3 allows it while the
        // activity is not locked, and mode 4 additionally requires a spread pair. Any other mode
        // allows it.
        switch (bookState.layoutMode) {
            case 1:
                return DisplayUtils.isTablet();
            case 2:
                return false;
            case 3:
                return !bookActivity.isLocked;
            case 4:
                return bookState.isSpreadPair && !bookActivity.isLocked;
            default:
                return true;
        }
    }

    private void enterZoomMode() {
        // Returns at once if zoom is already on, so repeated scroll events do nothing here. The
        // flag is set before showing so the calls below see zoom mode.
        if (bookState.isZoomMode) return;
        bookState.isZoomMode = true;

        showZoomFragment();
        updateZoomPosition();
        updateBookmarkMark();

        // The pager is disabled and its shadow hidden but it stays visible. Only setupZoomFragment
        // also makes it invisible.
        if (viewPager != null) {
            viewPager.setEnabled(false);
            pageShadow.setAlpha(0f);
        }
    }

    public void refreshPageViews() {
        // Requires zoomFragment to exist. Both this and hideZoomFragment dereference it without a
        // check.
        zoomFragment.refresh();
        onPageSettled();
    }

    private void restorePager() {
        // Both flags are cleared before hideZoomFragment runs, so the page refresh it triggers
        // sees normal pager mode.
        bookState.isZoomMode = false;
        bookState.pageTurned = false;
        hideZoomFragment();
        updateBookmarkMark();

        if (viewPager != null) {
            viewPager.setEnabled(true);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    // ==================== PageViewCallback interface ====================

    /** Callback of a single page view held by the registry. */
    public interface PageViewCallback {
        void reset();

        void refresh();

        void notifyUpdated();

        void onFinished();

        void activate();

        void setBookmarked(int page, boolean bookmarked);

        void onLinkItemTapped(LinkItem item);

        void onLinkItemChanged(LinkItem item, boolean adding, LinkStyle style);

        void bindContent(LinkPageData left, LinkPageData right, BaseLinkView linkView);

        boolean handleTap(float x, float y);

        BaseLinkView findLinkView(LinkItem item);

        void onPan(float x, float y);

        void onPinch(float scale, float focusX, float focusY);

        void onZoomChanged(int first, int second);

        void setScrolling(boolean scrolling);

        void release();

        boolean handlePanZoom(float x, float y);

        void onSwapped(int previousPage, int targetPage);

        void clearCache();

        void onReady();

        void onSettled();

        void refreshContent();

        void pause();

        /**
         * Layout that refreshPageLayout attaches the zoom fragment to, looked up for the current
         * left page.
         */
        RelativeLayout getPageLayout();
    }

    // ==================== PageViewRegistry ====================

    public class PageViewRegistry {
        /**
         * Maps a page number to its view callback. Some lookups first convert a page to its
         * spread's first page, while others use the given number directly. Only some methods here
         * are synchronized.
         */
        private HashMap<Integer, PageViewCallback> pageViewMap = new HashMap<>();

        public BaseLinkView findLinkViewFor(LinkItem target) {
            if (target != null) {
                // In spread mode an item on page 7 of spread {6,7} is looked up under key 6. The
                // result is null if there is no item or no view.
                int[] spanPages = PageIndexUtils.getSpreadPages(isLandscape, isSingleFirstPage,
                    bookState.isReversed, bookState.pageCount, target.pageNumber);
                int canonicalPageIndex = spanPages[0];
                PageViewCallback cb = pageViewMap.get(canonicalPageIndex);
                if (cb != null) {
                    return cb.findLinkView(target);
                }
            }
            return null;
        }

        public void clear() {
            pageViewMap.clear();
        }

        public void dispatchPinch(float scale, float focusX, float focusY) {
            for (Integer pageSnap : pageViewMap.keySet()) {
                PageViewCallback cb = pageViewMap.get(pageSnap);
                if (cb != null) cb.onPinch(scale, focusX, focusY);
            }
        }

        public void dispatchActivate(int page) {
            PageViewCallback cb = pageViewMap.get(page);
            if (cb != null) {
                cb.activate();
            }
        }

        public void dispatchPan(int page, float x, float y) {
            PageViewCallback cb = pageViewMap.get(page);
            if (cb != null) {
                cb.onPan(x, y);
            }
        }

        public void dispatchPageSwapped(int previousPage, int targetPage) {
            // The view is looked up by the target's spread start, and the call passes the previous
            // page first and the target second.
            int[] spanPages = PageIndexUtils.getSpreadPages(isLandscape, isSingleFirstPage,
                bookState.isReversed, bookState.pageCount, targetPage);
            int canonicalPageIndex = spanPages[0];
            PageViewCallback cb = pageViewMap.get(canonicalPageIndex);
            if (cb != null) {
                cb.onSwapped(previousPage, targetPage);
            }
        }

        public void dispatchZoomChanged(int page, int first, int second) {
            PageViewCallback cb = pageViewMap.get(page);
            if (cb != null) {
                cb.onZoomChanged(first, second);
            }
        }

        public void dispatchBookmark(int leftPage, int shownPage, boolean isBookmarked) {
            PageViewCallback cb = pageViewMap.get(leftPage);
            if (cb != null) {
                cb.setBookmarked(shownPage, isBookmarked);
            }
        }

        public synchronized void register(int pageIndex, PageViewCallback cb) {
            // Registering an index that is already present replaces the earlier callback without
            // releasing it.
            pageViewMap.put(pageIndex, cb);
        }

        public synchronized void dispatchScrolling(int page, boolean scrolling) {
            PageViewCallback cb = pageViewMap.get(page);
            if (cb != null) {
                cb.setScrolling(scrolling);
            }
        }

        public void dispatchLinkItemChanged(LinkItem target, boolean isAppend, LinkStyle style) {
            if (target != null) {
                int[] spanPages = PageIndexUtils.getSpreadPages(isLandscape, isSingleFirstPage,
                    bookState.isReversed, bookState.pageCount, target.pageNumber);
                int canonicalPageIndex = spanPages[0];
                PageViewCallback cb = pageViewMap.get(canonicalPageIndex);
                if (cb != null) {
                    cb.onLinkItemChanged(target, isAppend, style);
                }
            }
        }

        public void dispatchBindContent(HashMap<Integer, LinkPageData> pageContentDataMap, HashSet<Integer> highlightPages, BaseLinkView linkView) {
            // With an empty set nothing is bound, and nothing is cleared either. Pages are sorted
            // so the views are bound in ascending order.
            if (!highlightPages.isEmpty()) {
                ArrayList<Integer> pages = new ArrayList<>();
                for (Integer p : highlightPages) {
                    pages.add(p);
                }
                Collections.sort(pages);

                // The mode comes from the activity's spread and cover flags, not from isLandscape.
                if (bookActivity.isSpreadMode && !bookActivity.isCoverPage) {
                    // Spread mode: every page is replaced by its spread's left and right page, each spread once
                    ArrayList<Integer> paired = new ArrayList<>();
                    for (int pageNum : pages) {
                        int[] pagePair = PageIndexUtils.getSpreadPages(isLandscape, isSingleFirstPage,
                                bookState.isReversed, bookState.pageCount, pageNum);
                        // Dedupes spreads. With highlights 3 and 7 and spreads {2,3} and {6,7},
                        // the list becomes [2,3,6,7] even if 6 and 7 were both highlighted.
                        if (!paired.contains(pagePair[0])) {
                            paired.add(pagePair[0]);
                            paired.add(pagePair[1]);
                        }
                    }
                    pages = paired;
                } else {
                    // Single page mode: every page is paired with an empty right page
                    ArrayList<Integer> paired = new ArrayList<>();
                    for (int i = 0; i < pages.size(); i++) {
                        paired.add(pages.get(i));
                        // For example, [3,7] becomes [3,-1,7,-1]. The right-side data is then
                        // whatever the map holds under -1, or null if it holds nothing.
                        paired.add(-1);
                    }
                    pages = paired;
                }

                int i = 0;
                while (i < pages.size()) {
                    int leftPageNumber = pages.get(i);
                    // Both branches add two entries per page, so i + 1 is always in range here.
                    int rightPageNumber = (i + 1 < pages.size()) ? pages.get(i + 1) : -1;

                    PageViewCallback cb = pageViewMap.get(leftPageNumber);
                    if (cb != null) {
                        BaseLinkView matchedView = null;
                        // The link view is passed only if its item sits on either page of this
                        // pair. Otherwise the view gets null.
                        if (linkView != null && linkView.linkItem != null) {
                            if (linkView.linkItem.pageNumber == leftPageNumber
                                    || linkView.linkItem.pageNumber == rightPageNumber) {
                                matchedView = linkView;
                            }
                        }
                        cb.bindContent(pageContentDataMap.get(leftPageNumber),
                                pageContentDataMap.get(rightPageNumber),
                                matchedView);
                    }
                    i += 2;
                }
            }
        }

        public RelativeLayout findPageLayout(int pageSnap) {
            PageViewCallback cb = pageViewMap.get(pageSnap);
            return cb != null ? cb.getPageLayout() : null;
        }

        public HashSet<Integer> getPages() {
            HashSet<Integer> pages = new HashSet<>();
            // Returns a new set, so callers can change it without touching the registry.
            pages.addAll(pageViewMap.keySet());
            return pages;
        }

        public synchronized void dispatchLinkItemTapped(LinkItem target) {
            for (Integer pageSnap : pageViewMap.keySet()) {
                PageViewCallback cb = pageViewMap.get(pageSnap);
                if (cb != null) cb.onLinkItemTapped(target);
            }
        }

        public boolean dispatchPanZoom(int page, float pivotX, float pivotY) {
            PageViewCallback cb = pageViewMap.get(page);
            return cb != null ? cb.handlePanZoom(pivotX, pivotY) : false;
        }

        public void resetAll() {
            for (Integer pageSnap : pageViewMap.keySet()) {
                PageViewCallback cb = pageViewMap.get(pageSnap);
                if (cb != null) cb.reset();
            }
        }

        public void dispatchSettled(int page) {
            PageViewCallback cb = pageViewMap.get(page);
            if (cb != null) {
                cb.onSettled();
            }
        }

        public boolean dispatchTap(int page, float rawX, float rawY) {
            PageViewCallback cb = pageViewMap.get(page);
            return cb != null ? cb.handleTap(rawX, rawY) : false;
        }

        public synchronized void pauseAll() {
            for (Integer pageSnap : pageViewMap.keySet()) {
                PageViewCallback cb = pageViewMap.get(pageSnap);
                if (cb != null) cb.pause();
            }
        }

        public void dispatchReady(int pageIndex) {
            PageViewCallback cb = pageViewMap.get(pageIndex);
            if (cb != null) {
                cb.onReady();
            }
        }

        public synchronized void updateAll() {
            for (Integer pageSnap : pageViewMap.keySet()) {
                PageViewCallback cb = pageViewMap.get(pageSnap);
                if (cb != null) cb.notifyUpdated();
            }
        }

        public void dispatchRefresh(int page) {
            PageViewCallback cb = pageViewMap.get(page);
            if (cb != null) {
                cb.refresh();
            }
        }

        public void refreshAllContent() {
            for (Integer pageSnap : pageViewMap.keySet()) {
                PageViewCallback cb = pageViewMap.get(pageSnap);
                if (cb != null) cb.refreshContent();
            }
        }

        public void dispatchFinished(int pageIndex) {
            PageViewCallback cb = pageViewMap.get(pageIndex);
            if (cb != null) {
                cb.onFinished();
            }
        }

        public synchronized void clearAllCaches() {
            for (Integer pageSnap : pageViewMap.keySet()) {
                PageViewCallback cb = pageViewMap.get(pageSnap);
                if (cb != null) cb.clearCache();
            }
        }

        // Keeps the current page and its two neighbours on each side, recycles the rest
        public synchronized void recycleDistantPages(int currentPage) {
            // In spread mode the kept offsets are 2 and 3, otherwise 1 and 2, and only pages that
            // canShowPage accepts are kept. For example, in single-page mode current page 6 keeps
            // 4, 5, 6, 7 and 8.
            HashSet<Integer> keepPages = new HashSet<>();
            HashSet<Integer> recyclePages = new HashSet<>();

            keepPages.add(currentPage);
            for (int i = 0; i < 2; i++) {
                int offset = (isLandscape && !isSingleFirstPage) ? (2 + i) : (1 + i);

                if (PageIndexUtils.canShowPage(isLandscape, isSingleFirstPage,
                        bookState.isReversed, bookState.pageCount, currentPage + offset)) {
                    keepPages.add(currentPage + offset);
                }

                if (PageIndexUtils.canShowPage(isLandscape, isSingleFirstPage,
                        bookState.isReversed, bookState.pageCount, currentPage - offset)) {
                    keepPages.add(currentPage - offset);
                }
            }

            // Keys to drop are collected first and removed afterwards, because removing inside the
            // keySet loop would throw ConcurrentModificationException.
            for (Integer pageSnap : pageViewMap.keySet()) {
                if (!keepPages.contains(pageSnap)) recyclePages.add(pageSnap);
            }

            for (Integer pageSnap : recyclePages) {
                recycle(pageSnap);
            }
        }

        public synchronized void recycle(int pageIndex) {
            PageViewCallback cb = pageViewMap.get(pageIndex);
            if (cb != null) {
                if (pageListener != null) {
                    LinkItem selectedLink = pageListener.getSelectedLinkItem();
                    if (selectedLink != null) {
                        BaseLinkView boundView = null;
                        // && binds tighter than ||. In spread mode a match on either current page
                        // counts; in single-page mode only a match on the left page counts.
                        boolean dualMatch = isLandscape && !isSingleFirstPage &&
                                (selectedLink.pageNumber == bookState.leftPage ||
                                        selectedLink.pageNumber == bookState.rightPage)
                                || selectedLink.pageNumber == bookState.leftPage;
                        if (dualMatch) {
                            boundView = cb.findLinkView(selectedLink);
                        }
                        if (boundView != null) {
                            // The controller gets the selected item's view before the page view
                            // releases it, so it can drop its reference first.
                            pageListener.onLinkViewReleased(boundView);
                        }
                    }
                }
                cb.release();
                pageViewMap.remove(pageIndex);
            }
        }
    }

    // ==================== Page lifecycle ====================

    public void onPageSettled() {
        // Refreshes only the view for the current left page.
        if (pageViews != null) pageViews.dispatchRefresh(bookState.leftPage);
    }

    public void onPageSwapped(int pagePosition, int curPosition) {
        // curPosition is passed as the previous page and pagePosition as the target.
        if (pageViews != null) pageViews.dispatchPageSwapped(curPosition, pagePosition);
    }

    public void activatePage(int pageNum) {
        if (pageViews != null) pageViews.dispatchActivate(pageNum);
    }

    public void onPageReady(int pageNum) {
        if (pageViews != null) pageViews.dispatchReady(pageNum);
    }

    public void onPageFinished(int pageNum) {
        if (pageViews != null) pageViews.dispatchFinished(pageNum);
    }

    public void resetPageViews() {
        if (pageViews != null) pageViews.resetAll();
    }

    public void pauseAllPages() {
        if (pageViews != null) pageViews.pauseAll();
    }

    public void refreshAllPageContent() {
        if (pageViews != null) pageViews.refreshAllContent();
    }

    public void clearPageCache() {
        if (pageViews != null) pageViews.clearAllCaches();
    }

    public void notifyPageViewsUpdated() {
        if (pageViews != null) pageViews.updateAll();
    }

    public RelativeLayout getCurrentPageLayout() {
        return pageViews != null ? pageViews.findPageLayout(bookState.leftPage) : null;
    }

    // ==================== Zoom callback implementation ====================

    class ZoomCallback implements ZoomFragment.Callback {

        @Override
        public void onTurnToPage(int pageIndex) {
            turnToPage(pageIndex);
        }

        @Override
        public void onZoomClosed() {
            restorePager();
        }

        @Override
        public void onZoomPan(float tlX, float tlY) {
            onPanMove(tlX, tlY);
        }

        @Override
        public void onZoomPinch(float dist, float tlX, float tlY) {
            onPinchZoom(dist, tlX, tlY);
        }

        @Override
        public void onZoomPagesChanged(int leftPage, int first, int second) {
            notifyZoomChanged(leftPage, first, second);
        }
    }

    // ==================== Helpers ====================

    private void goToPage(int targetPage, boolean animated) {
        // A selection reported by the pager can be swallowed once by the activity's flag. The flag
        // is reset on every path out, and calls from setPagerItem always go through.
        if (bookActivity.suppressPageSelect && animated) {
            bookActivity.suppressPageSelect = false;
            return;
        }

        schedulePageLoad(targetPage);
        if (bookState.isZoomMode) {
            refreshPageLayout();
        }
        bookActivity.suppressPageSelect = false;
    }

    private void schedulePageLoad(int targetIndex) {
        int[] spanPages = PageIndexUtils.getSpreadPages(isLandscape, isSingleFirstPage,
                bookState.isReversed, targetIndex);
        // Computed before shownPage is overwritten, so it compares the previously shown page with
        // the new spread.
        boolean outOfRange = isPageOutOfRange(spanPages);
        bookState.leftPage = spanPages[0];
        bookState.rightPage = spanPages[1];
        // The shown page is the left page unless the left page is 0 or below. For example, spread
        // {0,1} shows 1 and spread {4,5} shows 4.
        bookState.shownPage = bookState.leftPage > 0 ? bookState.leftPage : bookState.rightPage;

        StatisticLogger.logPageView(bookState.bookId, bookState.book.id, bookState.leftPage,
                bookState.sessionStart, bookState.book.isLocked(), bookState.book.category, bookState.book.subCategory, "");

        if (pageListener != null) {
            // The controller is told about the change at once, while view-level settling waits for
            // the delayed runnable below.
            pageListener.onPageChangeStart();
            pageListener.resetPageState();

            HashSet<Integer> visiblePages = new HashSet<>();
            // Two-page mode can report both pages of the spread; single-page mode reports at most
            // the left page.
            if (isLandscape && !isSingleFirstPage) {
                if (PageIndexUtils.isPageVisible(bookState.bookId, bookState.leftPage,
                        bookState.categoryId, bookState.pageCount)) {
                    visiblePages.add(bookState.leftPage);
                }
                if (PageIndexUtils.isPageVisible(bookState.bookId, bookState.rightPage,
                        bookState.categoryId, bookState.pageCount)) {
                    visiblePages.add(bookState.rightPage);
                }
            } else {
                if (PageIndexUtils.isPageVisible(bookState.bookId, bookState.leftPage,
                        bookState.categoryId, bookState.pageCount)) {
                    visiblePages.add(bookState.leftPage);
                }
            }
            pageListener.updateVisiblePages(visiblePages);
        }

        if (pendingPageLoad != null) {
            // Debounce: a selection within UI_SHOW_DELAY of the previous one cancels its pending
            // settle.
            handler.removeCallbacks(pendingPageLoad);
        }
        // Reads bookState.leftPage when it runs, not when it is scheduled, while outOfRange is
        // fixed at scheduling time.
        pendingPageLoad = () -> {
            if (pageViews != null) {
                pageViews.dispatchSettled(bookState.leftPage);
            }
            updateBookmarkMark();
            updateZoomPosition();
            refreshPageMarks(bookState, outOfRange);
        };

        handler.postDelayed(pendingPageLoad, UI_SHOW_DELAY);
    }

    // 1: keep the screen on for four minutes, 2: keep the screen on
    public void setKeepScreenOn(int type) {
        if (bookActivity == null) return;

        Window window = bookActivity.getWindow();
        switch (type) {
            case 1:
                // A repeated type-1 call cancels the earlier removal and restarts the 240000 ms
                // timer, which is 4 × 60 × 1000.
                if (clearFlagTask != null) {
                    handler.removeCallbacks(clearFlagTask);
                }
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    clearFlagTask = () -> {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    };
                    handler.postDelayed(clearFlagTask, 240000);
                }
                break;
            case 2:
                // Type 2 cancels any scheduled removal, so the flag stays until something else
                // clears it. Types other than 1 and 2 change nothing.
                if (clearFlagTask != null) {
                    handler.removeCallbacks(clearFlagTask);
                }
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
        }
    }
}
