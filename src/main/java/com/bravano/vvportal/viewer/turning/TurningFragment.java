/*
 * Shows a book as a vertical RecyclerView of pages and keeps the shared ViewerState's current page
 * in step with what is on screen. The inner PageController tracks three page sets fed by the page
 * holders: active (bound), selected and refreshed. It forwards lifecycle, tap and link calls only
 * to holders it can find. A scroll listener sums scroll distance to label the direction; when
 * scrolling stops, it asks the controller to pick the current page from the visible items using an
 * edge threshold. Page, bookmark and mark changes go to an optional ViewerPageListener, and
 * keep-screen-on timing runs on a Handler that onDestroy clears.
 */
package com.bravano.vvportal.viewer.turning;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.loader.BookDownloadManager;
import com.bravano.vvportal.dialog.PageUtils;
import com.bravano.vvportal.reader.callback.ViewerPageListener;
import com.bravano.vvportal.reader.core.ReadingHistory;
import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.reader.page.link.model.LinkStyle;
import com.bravano.vvportal.reader.page.link.model.LinkPageData;
import com.bravano.vvportal.viewer.fullscreen.BaseLinkView;
import com.bravano.vvportal.reader.core.state.ViewerState;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.viewer.pdf.turning.TurningPageAdapter;
import com.bravano.vvportal.viewer.pdf.turning.TurningPageHolder;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 上下翻页的Fragment
 */
public class TurningFragment extends BasePageFragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ViewerState viewerState;
    /**
     * 手势监视器
     */
    private GestureListener gestureListener;
    private TurningPageAdapter turningAdapter;

    /**
     * Created in onCreate, so it exists before any view; fragment methods still null-check it
     * before delegating.
     */
    public PageController controller;

    /**
     * 判定页面接近屏幕上下边缘的距离
     */
    private int edgeThreshold;
    /**
     * Optional: set through setPageListener and nulled in onDestroy, so every report to it is
     * guarded by a null check.
     */
    private ViewerPageListener pageListener;
    private Handler handler;
    /**
     * Pending task that clears the keep-screen-on flag; it is kept so a later keep-screen-on
     * request can cancel it.
     */
    private Runnable keepScreenOnRunnable;
    private TurningFragment.ScrollListener scrollListener;

    /**
     * 对视图的控制器
     */
    public class PageController {
        /**
         * Target page from the previous updateVisiblePages call; it starts at -1, so the first
         * real target counts as a change.
         */
        private int lastTargetPage = -1;
        /**
         * Pages whose holders have been selected; tap hit-testing and visible-mark reporting
         * iterate this set.
         */
        private HashSet<Integer> selectedPages = new HashSet<>();
        /**
         * Pages with a bound holder; getTurningView returns a holder only for these.
         */
        private HashSet<Integer> activePages = new HashSet<>();
        /**
         * Active pages whose holder has already had refresh() called.
         */
        private HashSet<Integer> refreshedPages = new HashSet<>();

        /**
         * 同步当前页
         */
        private synchronized void syncCurrentPage() {
            // Same page selection as updateVisiblePages, but without bookmark, history and
            // visible-mark reporting, and it leaves pageJumped set so the next updateVisiblePages
            // still honours the jump.
            int targetPage = computeTargetPage(scrollListener.scrollDirection);

            // After an explicit jump, the read page wins over whatever the layout shows.
            if (viewerActivity.pageJumped) {
                targetPage = viewerState.readPage;
            }

            if (targetPage == -1) return;

            // Without a jump, an unchanged page is not set again, which avoids repeated page-read
            // logging and listener calls.
            if (!viewerActivity.pageJumped && viewerState.currentPage == targetPage) return;

            setCurrentPage(targetPage);
        }

        /**
         * 从可见的view中找出需要变更为当前页码的页码
         *
         * @return 目标页码
         */
        private int computeTargetPage(int scrollDirection) {
            // Adapter positions are zero-based and page numbers one-based, hence the +1
            // throughout. Example with edgeThreshold 400 and visible positions 3..4: the default
            // is page 4, and a read page of 4 or 5 is kept. If the direction is idle or settling
            // and the top item's bottom is at 300, the result is page 5. If the direction is
            // dragging and the bottom item's top is within 400 of the screen bottom, the result is
            // page 4.
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();

            // -1 means nothing is laid out; callers treat it as no target.
            if (start == -1 || end == -1) return -1;

            int targetPage = start + 1;

            View startView = layoutManager.findViewByPosition(start);
            View endView = layoutManager.findViewByPosition(end);

            int startViewBottom = layoutManager.getDecoratedBottom(startView);
            int endViewTop = layoutManager.getDecoratedTop(endView);

            // 当前阅读页包含在可见区域内，当前页就为阅读页
            boolean readPageInVisibleArea = start + 1 <= viewerState.readPage && viewerState.readPage <= end + 1;
            if (readPageInVisibleArea) {
                targetPage = viewerState.readPage;
            }

            // The direction values are scroll-state constants that ScrollListener reuses as
            // labels: settling means the list moved toward later pages, dragging toward earlier
            // ones, and idle (0) means no net movement. The edge rules run after the read-page
            // check, so they override it.
            if (scrollDirection == RecyclerView.SCROLL_STATE_IDLE ||
                    scrollDirection == RecyclerView.SCROLL_STATE_SETTLING) {
                // 上滑接近顶部时候，取下一页
                if (startViewBottom <= edgeThreshold && (end > start)) {
                    // The top item is nearly scrolled off, so the page of the next item (position
                    // start+1) becomes current; end > start ensures that item is on screen.
                    targetPage = start + 1 + 1;
                }
            }
            if (scrollDirection == RecyclerView.SCROLL_STATE_DRAGGING) {
                // 下滑接近底部时候，取最后一个可见页
                if (viewerState.screenHeight - endViewTop <= edgeThreshold && (end > start)) {
                    // The last item only peeks in at the bottom, so the page of the item above it
                    // (position end-1) is used.
                    targetPage = end - 1 + 1;
                }
            }

            return targetPage;
        }

        /**
         * 显示当前页面
         *
         * @param targetPage 目标页面
         */
        private void setCurrentPage(int targetPage) {
            // Compared before the assignment, so onPageChanged and the mark report fire only on a
            // real change; onPageUpdated and the page-read log fire on every call.
            boolean pageChanged = viewerState.currentPage != targetPage;

            // 设置状态 当前页
            viewerState.currentPage = targetPage;
            // 第二页
            viewerState.secondPage = viewerState.currentPage + 1;
            // readPage follows the current page, so a later computeTargetPage prefers it while it
            // stays visible.
            viewerState.readPage = targetPage;

            /* 统计 */
            StatisticLogger.logPageRead(viewerState.bookId, viewerState.book.companyId, viewerState.currentPage, viewerState.sessionStart, viewerState.book.identifier, viewerState.book.type, viewerState.book.category, "");

            if (pageListener != null) {
                pageListener.onPageUpdated();

                if (pageChanged) {
                    pageListener.onPageChanged();

                    HashSet<Integer> currMarkList = new HashSet<>();

                    // Only selected pages whose mark PageUtils reports as visible are passed on.
                    for (int num : selectedPages) {
                        if (PageUtils.isMarkVisible(viewerState.bookId, num, viewerState.landscape, viewerState.pageCount)) {
                            currMarkList.add(num);
                        }
                    }
                    pageListener.onMarkedPagesChanged(currMarkList);
                }
            }
        }

        /**
         * Forces the given page as current with no visibility check, and also reports bookmark
         * state and records reading history, which setCurrentPage alone does not do.
         */
        public synchronized void changePage(int targetPage) {
            setCurrentPage(targetPage);
            boolean isMarked = isPageMarked(viewerState.currentPage);
            if (pageListener != null) {
                pageListener.onBookmarkStateChanged(isMarked);
            }
            ReadingHistory.record(viewerState.currentPage, viewerState.currentPage);
        }

        public void slidePage(int pageNum, int scrollOffset) {
            TurningPageHolder turningPageView = getTurningView(pageNum);
            if (turningPageView != null) {
                turningPageView.onSlide(scrollOffset, pageNum);
            }
        }

        public void updateLink(LinkItem link, boolean targetVisible, LinkStyle target) {
            if (link != null) {
                TurningPageHolder turningPageView = getTurningView(link.pageNumber);
                if (turningPageView != null) {
                    turningPageView.updateLink(link, targetVisible, target);
                }
            }
        }

        public void setPageMarked(int pageNum, boolean marked) {
            TurningPageHolder turningPageView = getTurningView(pageNum);
            if (turningPageView != null) {
                turningPageView.setMarked(marked);
            }
        }

        /**
         * Empties all three sets; onDestroy calls this after dropping the listener.
         */
        public synchronized void clear() {
            selectedPages.clear();
            activePages.clear();
            refreshedPages.clear();
        }

        public void selectPage(int pageNum) {
            TurningPageHolder turningPageView = getTurningView(pageNum);
            if (turningPageView != null) {
                turningPageView.onSelected();
            }
        }

        public void deselectPage(int pageNum) {
            TurningPageHolder turningPageView = getTurningView(pageNum);
            if (turningPageView != null) {
                turningPageView.onDeselected();
            }
        }

        /**
         * This and the following *All methods forward one call to the holder of each active page,
         * skipping pages whose holder is not found.
         */
        public synchronized void pauseAll() {
            for (int num : activePages) {
                TurningPageHolder turningPageView = getTurningView(num);
                if (turningPageView != null) {
                    turningPageView.pause();
                }
            }
        }

        public synchronized void endAll() {
            for (int num : activePages) {
                TurningPageHolder turningPageView = getTurningView(num);
                if (turningPageView != null) {
                    turningPageView.onEnd();
                }
            }
        }

        public synchronized void resumeAll() {
            for (int num : activePages) {
                TurningPageHolder turningPageView = getTurningView(num);
                if (turningPageView != null) {
                    turningPageView.resume();
                }
            }
        }

        public void stopAll() {
            for (int num : activePages) {
                TurningPageHolder turningPageView = getTurningView(num);
                if (turningPageView != null) {
                    turningPageView.stop();
                }
            }
        }

        public synchronized void releaseAll() {
            for (int num : activePages) {
                TurningPageHolder turningPageView = getTurningView(num);
                if (turningPageView != null) {
                    turningPageView.release();
                }
            }
        }

        public synchronized void finishInteractionAll() {
            for (int num : activePages) {
                TurningPageHolder turningPageView = getTurningView(num);
                if (turningPageView != null) {
                    turningPageView.onInteractionEnd();
                }
            }
        }

        /**
         * 更新活动界面
         */
        public synchronized void refreshLink(LinkItem link) {

            for (int num : activePages) {
                TurningPageHolder turningPageView = getTurningView(num);
                if (turningPageView != null) {
                    turningPageView.refreshLink(link);
                }
            }
        }

        /**
         * Tries selected pages in HashSet order, which is unspecified, and stops at the first
         * holder that consumes the tap; returns false if none does or no holder is found.
         */
        public synchronized boolean handleLinkTap(float x, float y) {
            boolean result = false;
            for (int pageNum : selectedPages) {
                TurningPageHolder turningPageView = getTurningView(pageNum);
                if (turningPageView != null) {
                    result = turningPageView.handleLinkTap(x, y);
                    if (result) break;
                }
            }
            return result;
        }

        public synchronized boolean handleTap(float x, float y) {
            boolean result = false;
            for (int pageNum : selectedPages) {
                TurningPageHolder turningPageView = getTurningView(pageNum);
                if (turningPageView == null) continue;

                result = turningPageView.handleTap(x, y);
                if (result) break;
            }
            return result;
        }

        /**
         * 查看指定界面是否是活动的
         */
        public boolean isPageSelected(int page) {
            return selectedPages.contains(page);
        }

        /**
         * 获得页面
         *
         * @param pageNum 页数
         * @return 对应页面的ViewHolder，页面未激活时为null
         */
        private synchronized TurningPageHolder getTurningView(int pageNum) {
            // Page pageNum sits at adapter position pageNum-1; RecyclerView returns null for a
            // position with no attached holder, so every caller null-checks the result.
            return activePages.contains(pageNum) ? (TurningPageHolder) recyclerView.findViewHolderForAdapterPosition(pageNum - 1) : null;
        }

        /**
         * Called when scrolling stops or after a zero-distance layout. It refreshes newly bound
         * pages, then picks and sets the current page. Bookmark state and reading history are
         * reported when the target differs from last time or a jump happened, visible marks are
         * reported every time, and pageJumped is cleared so a jump is honoured once.
         */
        public synchronized void updateVisiblePages(int scrollDirection) {
            if (recyclerView == null) return;

            // Active pages not yet refreshed; a page whose holder cannot be found stays out of
            // refreshedPages and is retried on a later call.
            HashSet<Integer> willRefreshPages = PageUtils.difference(activePages, refreshedPages);

            if (!willRefreshPages.isEmpty()) {
                for (int pageNum : willRefreshPages) {
                    TurningPageHolder turningPageView = (TurningPageHolder) recyclerView.findViewHolderForAdapterPosition(pageNum - 1);
                    if (turningPageView != null) {
                        turningPageView.refresh();
                        refreshedPages.add(pageNum);
                    }
                }
            }

            int targetPage = computeTargetPage(scrollDirection);

            if (viewerActivity.pageJumped) {
                targetPage = viewerState.readPage;
            }

            // A target of -1 leaves the state untouched, but it is still stored in lastTargetPage
            // below.
            if (targetPage != -1 && (viewerActivity.pageJumped || viewerState.currentPage != targetPage)) {
                setCurrentPage(targetPage);
            }

            // True unless the target equals the last call's target without a jump; for example,
            // two idle stops on page 7 record history once, while a jump to page 7 records it
            // again.
            boolean pageChanged = !(lastTargetPage == targetPage && !viewerActivity.pageJumped);

            lastTargetPage = targetPage;

            if (pageChanged) {
                boolean isMarked = isPageMarked(viewerState.currentPage);

                if (pageListener != null) {
                    pageListener.onBookmarkStateChanged(isMarked);
                }

                ReadingHistory.record(viewerState.currentPage, viewerState.currentPage);
            }

            if (pageListener != null) {
                HashSet<Integer> currMarkList = new HashSet<>();

                for (int num : selectedPages) {
                    if (PageUtils.isMarkVisible(viewerState.bookId, num, viewerState.landscape, viewerState.pageCount)) {
                        currMarkList.add(num);
                    }
                }

                ArrayList<Integer> currPageList = new ArrayList<>();

                // The current page is listed only when its mark is visible, so currPageList holds
                // zero or one entry.
                if (PageUtils.isMarkVisible(viewerState.bookId, viewerState.currentPage, viewerState.landscape, viewerState.pageCount)) {
                    currPageList.add(viewerState.currentPage);
                }

                pageListener.onVisiblePagesChanged(currMarkList, currPageList);
            }

            // Reset last, because the jump checks above rely on the flag staying set until this
            // point.
            viewerActivity.pageJumped = false;
        }

        private boolean isPageMarked(int pageNum) {
            // A page counts as marked only if it is bookmarkable in the current orientation, even
            // when it is in bookmarkPages.
            return PageUtils.isBookmarkable(viewerState.pageCount, pageNum, viewerState.landscape) && viewerState.bookmarkPages.contains(pageNum);
        }

        public synchronized void addActivePage(int pageNum) {
            activePages.add(pageNum);
        }

        /**
         * Selecting re-syncs the current page at once, so a newly shown page can become current
         * before scrolling stops.
         */
        public synchronized void addSelectedPage(int pageNum) {
            selectedPages.add(pageNum);
            syncCurrentPage();
        }

        public synchronized void highlightPage(int pageNum) {
            TurningPageHolder turningPageView = getTurningView(pageNum);
            if (turningPageView != null) {
                turningPageView.highlight();
            }
        }

        /**
         * Order matters here. First the page leaves the selection and the current page is
         * re-synced. Then, if the listener's current link is on the current page and this holder
         * has a view for it, that view goes to the listener. Only after that is the holder
         * released.
         */
        public synchronized void detachPage(TurningPageHolder turningView) {
            selectedPages.remove(turningView.pageNum);
            syncCurrentPage();

            if (pageListener != null) {
                LinkItem currentLink = pageListener.getCurrentLink();
                if (currentLink != null && currentLink.pageNumber == viewerState.currentPage) {
                    BaseLinkView linkView = turningView.findLinkView(currentLink);

                    if (linkView != null) {
                        pageListener.showLinkView(linkView);
                    }
                }
            }

            turningView.release();
        }

        /**
         * Dropping the page from refreshedPages too makes it refresh again when it is bound anew.
         */
        public synchronized void removeActivePage(int pageNum) {
            activePages.remove(pageNum);
            refreshedPages.remove(pageNum);
        }

        /**
         * Returns null when the link's page is not active or its holder has no view for the link.
         */
        public BaseLinkView getLinkView(LinkItem link) {
            BaseLinkView linkView = null;
            TurningPageHolder turningPageView = getTurningView(link.pageNumber);
            if (turningPageView != null) {
                linkView = turningPageView.findLinkView(link);
            }
            return linkView;
        }

        /**
         * Rebinds link data for each listed page whose holder is found, without the active-page
         * check; map.get gives null data for a page the map lacks. The current link view is passed
         * only to the page that owns its link.
         */
        public void updatePageLinks(HashMap<Integer, LinkPageData> map, HashSet<Integer> pages, BaseLinkView currentLinkView) {
            if (!pages.isEmpty()) {
                for (int i : pages) {
                    TurningPageHolder turningView = (TurningPageHolder) recyclerView.findViewHolderForAdapterPosition(i - 1);
                    LinkPageData pageInfo = map.get(i);
                    if (turningView != null) {
                        turningView.bindLinks(pageInfo, (currentLinkView != null && currentLinkView.linkItem != null && currentLinkView.linkItem.pageNumber == i) ? currentLinkView : null);
                    }
                }
            }
        }

        /**
         * Returns the live set, not a copy, so callers see later changes and any change they make
         * affects tap handling.
         */
        public HashSet<Integer> getSelectedPages() {
            return selectedPages;
        }
    }

    public static TurningFragment newInstance() {
        return new TurningFragment();
    }

    private void setupRecyclerView() {
        // Needs recyclerView bound and viewerState.currentPage set. Before the first layout,
        // findFirstVisibleItemPosition returns -1, so for a valid page scrollToPage requests a
        // scroll, and the listener registered here receives the resulting callback.
        layoutManager = new LinearLayoutManager(viewerActivity);
        turningAdapter = new TurningPageAdapter(viewerActivity, viewerState);
        turningAdapter.setPageCount(viewerState.pageCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(turningAdapter);
        recyclerView.addOnScrollListener(scrollListener = new ScrollListener());

        updateBottomMargin();
        scrollToPage(viewerState.currentPage);
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_viewer_book);
    }

    /**
     * 增加或取消一个书签
     *
     * @param targetPage 要切换书签的页
     */
    private void toggleBookmark(int targetPage) {
        // Pages that are not bookmarkable in the current orientation are ignored. Otherwise the
        // holder, the listener, the in-memory set, the stored bookmarks and the statistics are
        // updated in that order, in both directions.
        if (!PageUtils.isBookmarkable(viewerState.pageCount, targetPage, viewerState.landscape))
            return;

        boolean isTargetPageMarked = viewerState.bookmarkPages.contains(targetPage);

        if (isTargetPageMarked) {
            if (controller != null) {
                controller.setPageMarked(targetPage, false);
            }
            if (pageListener != null) {
                pageListener.onBookmarkStateChanged(false);
            }
            // Boxing makes remove match by value; with a List, an int argument would select the
            // remove-by-index overload.
            viewerState.bookmarkPages.remove(Integer.valueOf(targetPage));
            BookDownloadManager.getInstance().removeBookmark(targetPage, viewerState.bookId, viewerState.userId);
            StatisticLogger.logBookmark(viewerState.bookId, viewerState.book.companyId, targetPage, viewerState.sessionStart, 1);
        } else {
            if (controller != null) {
                controller.setPageMarked(targetPage, true);
            }
            if (pageListener != null) {
                pageListener.onBookmarkStateChanged(true);
            }
            viewerState.bookmarkPages.add(targetPage);
            BookDownloadManager.getInstance().addBookmark(targetPage, viewerState.bookId, viewerState.userId);
            StatisticLogger.logBookmark(viewerState.bookId, viewerState.book.companyId, targetPage, viewerState.sessionStart, 2);
        }
    }

    /**
     * gesture事件回调
     */
    public class GestureListener implements ViewerBookGestureDetectorView.GestureCallback {

        /**
         * The empty callbacks leave those gestures unhandled in this vertical mode. Tap callbacks
         * go to the controller and return false when there is none.
         */
        GestureListener() {
        }

        @Override
        public void onSkipEndImage() {

        }

        @Override
        public void onToggleFavorite() {

        }

        @Override
        public void onGestureEnd() {
            if (pageListener != null) {
                pageListener.onGestureEnd();
            }
        }

        /**
         * @param e 点击MotionEvent
         */
        @Override
        public void onSingleTap(MotionEvent e) {
            if (pageListener != null) {
                pageListener.onSingleTap();
            }
        }

        @Override
        public void onPreviousPage() {

        }

        @Override
        public void onNextPage() {

        }

        @Override
        public void onDoubleTap(final float x, final float y) {

        }

        @Override
        public void onContentRequest(final float x, final float y) {

        }

        @Override
        public boolean onLinkTap(float x, float y) {
            // Link hits are checked against selected pages only.
            return controller != null && controller.handleLinkTap(x, y);
        }

        @Override
        public boolean onTap(float x, float y) {
            return controller != null && controller.handleTap(x, y);
        }

        @Override
        public void onLinkInfoRequest(float x, float y) {

        }

        @Override
        public void onZoomOut(float scaleFactor, float x, float y) {

        }

        @Override
        public void onLongPress(float x, float y) {
            if (pageListener != null) {
                pageListener.onLongPress();
            }
        }

    }

    public void onPageSlide(int pageNum, int scrollOffset) {
        if (controller != null) {
            controller.slidePage(pageNum, scrollOffset);
        }
    }

    public void updateLink(LinkItem link, boolean targetVisible, LinkStyle target) {
        if (controller != null) {
            controller.updateLink(link, targetVisible, target);
        }
    }

    public void updatePageLinks(HashMap<Integer, LinkPageData> map, HashSet<Integer> pages, BaseLinkView currentLinkView) {
        if (controller != null) {
            controller.updatePageLinks(map, pages, currentLinkView);
        }
    }

    public void onPageStop() {
        if (controller != null) {
            controller.stopAll();
        }
    }

    public void onViewerPause() {
        if (controller != null) {
            controller.pauseAll();
        }
    }

    public void onViewerResume() {
        if (controller != null) {
            controller.resumeAll();
        }
    }

    public void onPageInteractionEnd() {
        if (controller != null) {
            controller.finishInteractionAll();
        }
    }

    public boolean isPageSelected(int pageNum) {
        return controller != null && controller.isPageSelected(pageNum);
    }

    public void onPageSelected(int pageNum) {
        if (controller != null) {
            controller.selectPage(pageNum);
        }
    }

    public void onPageHighlight(int pageNum) {
        if (controller != null) {
            controller.highlightPage(pageNum);
        }
    }

    public void onPageDeselected(int pageNum) {
        if (controller != null) {
            controller.deselectPage(pageNum);
        }
    }

    public void onPageEnd() {
        if (controller != null) {
            controller.endAll();
        }
    }

    /**
     * Returns a new empty set when there is no controller, otherwise the controller's live set.
     */
    public HashSet<Integer> getSelectedPages() {
        HashSet<Integer> result = new HashSet<>();
        if (controller != null) {
            result = controller.getSelectedPages();
        }
        return result;
    }

    public BaseLinkView getLinkView(LinkItem linkInfo) {
        BaseLinkView result = null;
        if (controller != null) {
            result = controller.getLinkView(linkInfo);
        }
        return result;
    }

    /**
     * The refresh goes to every active page, not only the page that owns the link.
     */
    public void onLinkChanged(LinkItem linkInfo) {
        if (controller != null) {
            controller.refreshLink(linkInfo);
        }
    }

    public void setPageListener(ViewerPageListener listener) {
        pageListener = listener;
    }

    /**
     * Created lazily once and then reused.
     */
    public TurningFragment.GestureListener getGestureListener() {
        if (gestureListener == null) {
            gestureListener = new TurningFragment.GestureListener();
        }

        return gestureListener;
    }

    public boolean moveToNextPage() {
        // Navigation goes through the activity's goToPage rather than scrolling here; when
        // PageUtils.canTurnPage refuses, nothing happens and false is returned.
        boolean canMove = PageUtils.canTurnPage(true, viewerState.currentPage, viewerState.pageCount);
        if (canMove) {
            int nextPage = viewerState.currentPage + 1;
            viewerActivity.goToPage(nextPage);
        }

        return canMove;
    }

    public void releasePages() {
        if (controller != null) {
            controller.releaseAll();
        }
    }

    public void setKeepScreenOn(int scene) {
        // Scene 1 keeps the screen on for four minutes and scene 2 keeps it on indefinitely; any
        // other value changes nothing.
        switch (scene) {

            case 1:
                keepScreenOnForFourMinutes();
                break;

            case 2:
                addKeepScreenOnFlag();
                break;
        }
    }

    private void addKeepScreenOnFlag() {
        // 一直常亮：取消先前四分钟后熄屏的任务
        if (keepScreenOnRunnable != null) {
            handler.removeCallbacks(keepScreenOnRunnable);
        }
        viewerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 保持屏幕常亮，4分钟后取消
     */
    private void keepScreenOnForFourMinutes() {
        // Cancelling first makes each call restart the four-minute window instead of stacking
        // several clears.
        if (keepScreenOnRunnable != null) {
            handler.removeCallbacks(keepScreenOnRunnable);
        }

        viewerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        keepScreenOnRunnable = new Runnable() {
            @Override
            public void run() {
                viewerActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        };

        // 4 * 60 * 1000 = 240000 ms; a later call to either keep-on method cancels this task
        // before it runs.
        handler.postDelayed(keepScreenOnRunnable, 4 * 60 * 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler binds to the looper of the thread running onCreate, the main thread for
        // fragments, so the clear-flag task runs on the UI thread.
        handler = new Handler();
        controller = new PageController();
    }

    private void initViewerState() {
        // 设置最初页
        viewerState.currentPage = PageUtils.getStartPage(viewerState.readPage, viewerState.pageCount);
        viewerState.secondPage = viewerState.currentPage + 1;

        float[] zoomValues = PageUtils.calcZoomValues(viewerState.pageWidth, viewerState.pageHeight, 4.0f);
        viewerState.setZoomValues(zoomValues);
        // 20% of the screen height; for example, 2000 gives 400, the distance computeTargetPage's
        // edge rules compare against.
        edgeThreshold = (int) (viewerState.screenHeight * 0.2f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewer_fragment_turning_up_down, container, false);

        // viewerState must come from the activity before initViewerState and setupRecyclerView,
        // which both read it.
        viewerState = viewerActivity.viewerState;

        /* 初始化数据*/
        initViewerState();

        // bindViews must run before setupRecyclerView, which uses recyclerView.
        bindViews(rootView);
        setupRecyclerView();

        setupBaseViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        pageListener = null;

        if (controller != null) {
            controller.clear();
        }

        // Removing every message also drops any pending clear of the keep-screen-on flag.
        handler.removeCallbacksAndMessages(null);

        if (turningAdapter != null) {
            turningAdapter.release();
        }

        super.onDestroy();
    }

    /**
     * 刷新页面显示
     */
    public void refreshLayout() {
        // Recomputes the bottom margin and the page count from viewerState, then rebinds every
        // item.
        updateBottomMargin();

        turningAdapter.setPageCount(viewerState.pageCount);
        turningAdapter.notifyDataSetChanged();
    }

    public void toggleCurrentPageMark() {
        toggleBookmark(viewerState.currentPage);
    }

    private void updateBottomMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        // Only in landscape with the display taller than the screen, the margin is screenHeight -
        // displayHeight, e.g. 1080 - 1500 = -420; otherwise it is 0.
        int bottomMarginPx = (viewerState.landscape && viewerState.displayHeight > viewerState.screenHeight) ?
                (int) (viewerState.screenHeight - viewerState.displayHeight) : 0;
        params.bottomMargin = bottomMarginPx;
    }

    /**
     * Direction comes from the scroll distance summed since the last drag began, not from the
     * scroll state.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        public int scrollOffset;
        private int scrollDirection;

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);

            // Positive dy moves toward later pages; for example, +300 then -100 sums to 200 and
            // gives the settling label.
            scrollOffset += dy;
            if (scrollOffset > 0) {
                // 累计向下滚动
                scrollDirection = RecyclerView.SCROLL_STATE_SETTLING;
            } else if (scrollOffset < 0) {
                // 累计向上滚动
                scrollDirection = RecyclerView.SCROLL_STATE_DRAGGING;
            } else {
                scrollDirection = 0;
            }

            // RecyclerView reports layout passes and jumps such as scrollToPositionWithOffset with
            // dy 0; those update the visible pages at once using the top-edge rule.
            if (dy == 0) {
                if (controller != null) {
                    controller.updateVisiblePages(RecyclerView.SCROLL_STATE_SETTLING);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            switch (newState) {
                // Idle after a drag or fling, so the current page is settled using the accumulated
                // direction.
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (controller != null) {
                        controller.updateVisiblePages(scrollDirection);
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // Each new drag starts a fresh sum, and a fling that continues the gesture
                    // keeps adding to it.
                    scrollOffset = 0;
                    break;
            }
        }
    }

    public void scrollToPage(int pageNum) {
        if (!PageUtils.isValidPage(viewerState.pageCount, pageNum)) return;

        // 页数在界面展示的位置
        int showPageSerial = pageNum - 1;
        // 首个页面在屏幕上展示的位置
        int firstVisibleItemSerial = layoutManager.findFirstVisibleItemPosition();

        // If the page is already the first visible item, no scroll callback would follow, so
        // visible pages are updated directly. Otherwise the page is scrolled to the top with zero
        // offset, and the zero-dy onScrolled call does the update.
        if (firstVisibleItemSerial == showPageSerial) {
            if (controller != null) {
                controller.updateVisiblePages(RecyclerView.SCROLL_STATE_SETTLING);
            }
        } else {
            layoutManager.scrollToPositionWithOffset(showPageSerial, 0);
        }
    }
}
