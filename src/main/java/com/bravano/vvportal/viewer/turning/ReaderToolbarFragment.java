/*
 * Drives a reader's header and footer toolbars, their switch button and an audio-download banner,
 * for subclasses that supply the layout and page-specific actions. Bars slide in and out with
 * translationY animations, and their shown or locked state lives in viewerState, so it outlasts
 * this fragment's views. A Handler created in init runs three delayed messages: hide the bars
 * after 5.5 seconds, hide the switch button after 5 seconds, and hide the banner after 3 seconds.
 * Subclasses call bindViews before initListeners, set viewerState first, and route clicks to
 * handleButtonClick, because onClick here does nothing.
 */
package com.bravano.vvportal.viewer.turning;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.ViewerBaseActivity;
import com.bravano.vvportal.bookset.AppModeChecker;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.ReaderPage;
import com.bravano.vvportal.dialog.DisplayUtils;

/**
 * Subclasses supply the footer menu action and say whether the toolbar is being held open.
 */
public abstract class ReaderToolbarFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private static final int MSG_HIDE_AUDIO_DOWNLOAD_INFO = 1;
    private static final int MSG_HIDE_SWITCH_TOOL = 2;
    private static final int MSG_HIDE = 3;

    protected RelativeLayout headerBar; // 头部工具栏
    protected TextView pageNumberView;  // 书籍页数
    protected TextView bookNameView;    // 书籍名
    protected RelativeLayout footerBar; // 底部工具栏
    protected RelativeLayout audioDownloadInfo;

    public String requestTag;
    protected ViewerBaseActivity activity;
    protected ReaderPage viewerState;
    protected Handler handler;

    protected ImageButton quitButton;
    protected ImageButton searchButton;
    protected ImageButton switchToolButton;
    protected ImageButton footerMenuButton;
    protected ImageButton bookMarkButton;
    protected ImageButton shareButton;
    protected ImageButton loginButton;
    protected ImageButton buyButton;

    protected ToolbarListener toolbarListener;

    // 工具栏触摸监听
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every touch on the bars keeps taps from reaching the page beneath.
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    // 处理通用按钮点击, 已处理返回true
    protected boolean handleButtonClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch_tool:
                toggleToolbar();
                return true;
            case R.id.btn_footer_menu:
                onFooterMenuClicked();
                // Opening the footer menu or search stops the auto-hide so the bars stay while
                // that UI is open.
                cancelHideTimer();
                return true;
            case R.id.btn_book_mark:
                if (toolbarListener != null) toolbarListener.onBookMarkClicked();
                return true;
            case R.id.btn_share: // 分享
                onShareClicked();
                return true;
            case R.id.btn_search: // 搜索
                onSearchClicked();
                cancelHideTimer();
                return true;
            case R.id.btn_quit:
                if (toolbarListener != null) toolbarListener.onQuitClicked();
                return true;
            case R.id.btn_login:
                activity.openLogin();
                return true;
            case R.id.btn_buy:
                activity.openPurchase(viewerState);
                return true;
            default:
                return false;
        }
    }

    protected void onSearchClicked() {
    }

    protected void onShareClicked() {
    }

    protected abstract void onFooterMenuClicked();

    protected abstract boolean isHoldingToolbar();

    // 显示或隐藏顶部和底部工具栏
    public void toggleToolbar() {
        // Hiding also clears toolbarLocked, so the next show can auto-hide again.
        if (viewerState.toolbarVisible) {
            hideBars();
            viewerState.toolbarLocked = false;
        } else {
            showBars();
        }
    }

    // 隐藏顶部和底部工具栏
    protected void hideBars() {
        // The header slides up by its own height and the footer down by its own; before layout
        // both heights are 0, so the bars are only set GONE at the end.
        float headerTransY = 0 - headerBar.getHeight();
        slideView(headerBar, 0, headerTransY, 200, true);

        float footerTransY = 0 + footerBar.getHeight();
        slideView(footerBar, 0, footerTransY, 200, true);

        hideKeyboard();
        // Once the bars are gone the switch button remains for 5 seconds so the user can bring
        // them back.
        showToolbarAutoHide();
        viewerState.toolbarVisible = false;
        switchToolButton.setSelected(false);
    }

    private void hideKeyboard() {
        DisplayUtils.hideKeyboard(activity);
    }

    // 自动隐藏开关按钮
    public void showToolbarAutoHide() {
        handler.removeMessages(MSG_HIDE_SWITCH_TOOL);
        switchToolButton.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(MSG_HIDE_SWITCH_TOOL, 5000);
    }

    // 隐藏开关按钮
    protected void hideSwitchToolButton() {
        // The timer may fire after the bars are shown again; the button stays visible in that
        // case.
        if (!viewerState.toolbarVisible) switchToolButton.setVisibility(View.INVISIBLE);
    }

    // 显示顶部和底部工具栏
    protected void showBars() {
        // Bars hidden by the animation are GONE, so they are made visible before sliding in from
        // off screen.
        headerBar.setVisibility(View.VISIBLE);
        footerBar.setVisibility(View.VISIBLE);

        float headerTransY = 0 - headerBar.getHeight();
        slideView(headerBar, headerTransY, 0, 200, false);

        float footerTransY = 0 + footerBar.getHeight();
        slideView(footerBar, footerTransY, 0, 200, false);

        viewerState.toolbarVisible = true;
        switchToolButton.setSelected(true);
        // showBars starts the 5.5-second hide each time it runs.
        scheduleHideTimer();
    }

    // 按照保存的状态直接显示或隐藏工具栏, 不带动画
    protected void restoreToolbarState() {
        if (viewerState.toolbarVisible) {
            hideKeyboard();
            headerBar.setVisibility(View.VISIBLE);
            footerBar.setVisibility(View.VISIBLE);
            switchToolButton.setSelected(true);
            scheduleHideTimer();
        } else {
            headerBar.setVisibility(View.INVISIBLE);
            footerBar.setVisibility(View.INVISIBLE);
            switchToolButton.setSelected(false);
        }
    }

    // 动画滑动工具栏 从Y1滑动到Y2 是否终点隐藏
    protected void slideView(final View view, float transY1, float transY2, long time, final boolean hide) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", transY1, transY2);
        objectAnimator.setDuration(time);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view keeps its end translation; only a hiding slide changes visibility,
                // after the animation finishes.
                if (hide) view.setVisibility(View.GONE);
            }
        });
        objectAnimator.start();
    }

    // 保存当前状态
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so restoreRequestTag gets the same tag back after recreation.
        outState.putString("KEY_FRAG_VOLLEY_TAG", requestTag);
    }

    @Override
    protected void init(Context context) {
        activity = (ViewerBaseActivity) getActivity();
        // The callback runs on the looper of the thread calling init, and every timer in this
        // fragment goes through it.
        handler = new Handler(new AutoHideHandlerCallback());
    }

    // 初始化各个按键 ID
    protected void bindViews(View v) {
        switchToolButton = v.findViewById(R.id.btn_switch_tool);
        searchButton = v.findViewById(R.id.btn_search);
        quitButton = v.findViewById(R.id.btn_quit);
        loginButton = v.findViewById(R.id.btn_login);
        buyButton = v.findViewById(R.id.btn_buy);
        headerBar = v.findViewById(R.id.rl_header_bar);
        footerBar = v.findViewById(R.id.rl_footer_bar);
        footerMenuButton = v.findViewById(R.id.btn_footer_menu);
        bookMarkButton = v.findViewById(R.id.btn_book_mark);
        shareButton = v.findViewById(R.id.btn_share);
        audioDownloadInfo = v.findViewById(R.id.rl_audio_download_info);
        pageNumberView = v.findViewById(R.id.pageNumber);
        bookNameView = v.findViewById(R.id.bookName);
    }

    public void updateLoginBuyButtons() {
        loginButton.setVisibility(View.GONE);
        // Hides login and shows buy, whatever initListeners decided before.
        buyButton.setVisibility(View.VISIBLE);
    }

    // 初始化按键监听
    @SuppressLint("ClickableViewAccessibility")
    protected void initListeners() {
        footerBar.setOnTouchListener(this);
        headerBar.setOnTouchListener(this);
        quitButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        switchToolButton.setOnClickListener(this);
        footerMenuButton.setOnClickListener(this);
        bookMarkButton.setOnClickListener(this);

        // 判断是否需要显示分享按钮
        boolean needShowShareButton = activity instanceof BookActivity && BookActivity.launchSource == null && viewerState.book.canShare() && !AppModeChecker.isModeOne() && !AppModeChecker.isModeTwo() && !AppModeChecker.isModeFour();
        if (needShowShareButton) {
            if (shareButton.getVisibility() != View.VISIBLE) shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(this);
        } else {
            shareButton.setVisibility(View.GONE);
        }

        // Login and buy get a listener only in preview mode with charge 2 or 3; otherwise they are
        // hidden, and this method never makes them visible.
        if (viewerState.previewMode && viewerState.book.charge == 2)
            loginButton.setOnClickListener(this);
        else
            loginButton.setVisibility(View.GONE);
        if (viewerState.previewMode && viewerState.book.charge == 3)
            buyButton.setOnClickListener(this);
        else
            buyButton.setVisibility(View.GONE);
    }

    public void cancelHideTimer() {
        handler.removeMessages(MSG_HIDE);
    }

    public void scheduleHideTimer() {
        // Removing first means each call restarts the countdown instead of adding a second timer.
        handler.removeMessages(MSG_HIDE);
        // A locked toolbar, or one the subclass is holding, gets no hide timer.
        if (!viewerState.toolbarLocked && !isHoldingToolbar()) {
            handler.sendEmptyMessageDelayed(MSG_HIDE, 5_500);
        }
    }

    protected void restoreRequestTag(Bundle savedInstanceState) {
        // With no saved state a fresh tag is "tag_viewer_act" plus the current milliseconds.
        requestTag = savedInstanceState == null ? ("tag_viewer_act" + System.currentTimeMillis()) : savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
    }

    class AutoHideHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_SWITCH_TOOL:
                    hideSwitchToolButton();
                    break;

                case MSG_HIDE:
                    // The bars may already have been hidden by hand, and hideBars would slide them
                    // again.
                    if (viewerState.toolbarVisible) {
                        hideBars();
                    }
                    break;

                case MSG_HIDE_AUDIO_DOWNLOAD_INFO:
                    hideAudioDownloadInfo();
                    break;
            }

            return false;
        }
    }

    private void hideAudioDownloadInfo() {
        if (audioDownloadInfo.getVisibility() == View.VISIBLE) {
            // Slides the banner up by its own height over 500 ms and sets it GONE at the end.
            float headerTransY = 0 - audioDownloadInfo.getHeight();
            slideView(audioDownloadInfo, 0, headerTransY, 500, true);
        }
    }

    public void setAudioDownloadInfoVisible(boolean show) {
        if (show) {
            showAudioDownloadInfo();
        } else {
            hideAudioDownloadInfo();
        }
    }

    public int[] getSearchButtonLocation() {
        int[] location = new int[2];
        searchButton.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int h = searchButton.getHeight();
        int w = searchButton.getWidth();
        // Order is x, y on screen, width, height, then the footer bar's height.
        return new int[]{x, y, w, h, footerBar.getHeight()};
    }

    @Override
    public void onDestroyView() {
        // Clears pending timers so none fire after the views are destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Drops the activity and handler references once detached.
        activity = null;
        handler = null;
        super.onDetach();
    }

    private void showAudioDownloadInfo() {
        // Repeated shows remove the pending hide first, so the banner gets a full 3 seconds from
        // the latest call.
        handler.removeMessages(MSG_HIDE_AUDIO_DOWNLOAD_INFO);
        audioDownloadInfo.setVisibility(View.VISIBLE);
        float headerTransY = 0 - audioDownloadInfo.getHeight();
        slideView(audioDownloadInfo, headerTransY, 0, 500, false);
        handler.sendEmptyMessageDelayed(MSG_HIDE_AUDIO_DOWNLOAD_INFO, 3000);
    }

    /**
     * The bookmark and quit callbacks are dispatched from handleButtonClick when a listener is
     * set.
     */
    public interface ToolbarListener {
        void onBookMarkClicked();

        void onQuitClicked();

        void onMediaControlButtonClicked(View view);
    }
}
