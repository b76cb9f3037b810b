/*
 * A full-screen dialog fragment holding three tabs (contents, bookmarks, notes) over a ViewPager
 * whose adapter is built from the EpubState in the arguments. The selected page is remembered in
 * AppPrefs and in saved instance state, and tab styling is kept in step with the pager from both
 * tab taps and swipes. Tab taps jump to a page with the scroller duration at 0, and onPageSelected
 * sets it back to 400. Dismissal posts a MenuCloseEvent and notifies the host EpubActivity.
 */
package com.bravano.vvportal.reader.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.dialog.DialogLayoutHelper;
import com.bravano.vvportal.epubx.activity.EpubActivity;
import com.bravano.vvportal.epubx.activity.state.EpubState;
import com.bravano.vvportal.reader.event.MenuCloseEvent;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.viewer.turning.PagerBaseFragment;

import org.greenrobot.eventbus.EventBus;

public class EpubMenuDialog extends PagerBaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private EpubActivity host;

    private View returnButton;
    private TextView menuTab;
    private TextView bookmarkTab;
    private TextView noteTab;

    private EpubMenuPagerAdapter pagerAdapter;

    /**
     * 0 is contents, 1 is bookmarks and 2 is notes; the same values are used by selectTab and the
     * pager positions.
     */
    private int currentPage;

    private EpubState epubState;

    @Override
    protected void onAttachContext(Context context) {
        // Throws ClassCastException if the attaching context is not an EpubActivity.
        host = (EpubActivity) context;
    }

    private void bindViews(View v) {
        returnButton = v.findViewById(R.id.btn_menu_return);
        bookmarkTab = v.findViewById(R.id.btn_menu_bookmark);
        menuTab = v.findViewById(R.id.btn_menu_menu);
        noteTab = v.findViewById(R.id.btn_menu_note);
        // pager is a field inherited from PagerBaseFragment.
        pager = v.findViewById(R.id.pager_menu);
    }

    private void bindListeners() {
        returnButton.setOnClickListener(this);
        menuTab.setOnClickListener(this);
        bookmarkTab.setOnClickListener(this);
        noteTab.setOnClickListener(this);
        pager.addOnPageChangeListener(this);
    }

    /**
     * Calls the base replaceScroller first, then gives the base setupPager a new adapter and
     * currentPage as the starting position.
     */
    private void setupPager() {
        super.replaceScroller();
        pagerAdapter = new EpubMenuPagerAdapter(getChildFragmentManager(), epubState);
        super.setupPager(pagerAdapter, currentPage);
    }

    /**
     * Styles the tabs before the pager exists, so the right tab is highlighted from the first
     * frame.
     */
    private void restoreTab() {
        selectTab(currentPage);
        setupPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogLayoutHelper.setFragmentCancelable(this, true);
        View v = inflater.inflate(
                R.layout.viewer_fragment_epubx_menu, container, false);
        // The stored page is only a starting value; onViewStateRestored replaces it when saved
        // state exists.
        currentPage = AppPrefs.getViewerEpubMenuPage();
        epubState = (EpubState) getArguments().getSerializable("epubState");
        bindViews(v);
        bindListeners();
        restoreTab();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("KEY_EPUB_MENU_CURRENT_PAGE", currentPage);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the page saved under the same key in onSaveInstanceState and moves the
            // already-built pager to it.
            int recordPage = savedInstanceState.getInt("KEY_EPUB_MENU_CURRENT_PAGE");
            currentPage = recordPage;
            pager.setCurrentItem(recordPage);
        }
    }

    public static EpubMenuDialog newInstance(EpubState epubState) {
        EpubMenuDialog dialog = new EpubMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", epubState);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.left_dialog_fragment_theme_full_screen);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Runs for both swipes and switchPage calls. Setting the duration back to 400 means later
     * swipes animate again after a tab tap has set it to 0. A position outside 0 to 2 leaves
     * currentPage unchanged, but the unchanged value is still saved.
     */
    @Override
    public void onPageSelected(int position) {
        scroller.duration = 400;

        switch (position) {
            case 0:
                selectTab(0);
                currentPage = 0;
                break;
            case 1:
                selectTab(1);
                currentPage = 1;
                break;
            case 2:
                selectTab(2);
                currentPage = 2;
                break;
        }
        AppPrefs.setViewerEpubMenuPage(currentPage);
    }

    @Override
    public void onClick(final View v) {
        // Disables the tapped view until clickable_time has passed, so repeated fast taps on it
        // are ignored.
        v.setClickable(false);
        switch (v.getId()) {
            case R.id.btn_menu_menu:
                // Tapping the tab that is already selected does nothing; otherwise the tab is
                // styled at once and the pager jumps without animation.
                if (currentPage != 0) {
                    selectTab(0);
                    switchPage(0);
                }
                break;
            case R.id.btn_menu_bookmark:
                if (currentPage != 1) {
                    selectTab(1);
                    switchPage(1);
                }
                break;
            case R.id.btn_menu_note:
                if (currentPage != 2) {
                    selectTab(2);
                    switchPage(2);
                }
                break;
            case R.id.btn_menu_return:
                // onDismiss also posts a MenuCloseEvent when the dismiss completes.
                EventBus.getDefault().post(new MenuCloseEvent(true));
                super.dismiss();
                break;
        }

        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, getResources().getInteger(R.integer.clickable_time));
    }

    /**
     * Marks exactly one of the three tabs as selected; any other page value leaves the styling
     * unchanged.
     */
    private void selectTab(int page) {
        Resources r = getResources();
        switch (page) {
            case 0:
                styleMenuTab(r, true);
                styleBookmarkTab(r, false);
                styleNoteTab(r, false);
                break;
            case 1:
                styleBookmarkTab(r, true);
                styleMenuTab(r, false);
                styleNoteTab(r, false);
                break;
            case 2:
                styleNoteTab(r, true);
                styleMenuTab(r, false);
                styleBookmarkTab(r, false);
                break;
        }
    }

    private void styleNoteTab(Resources r, boolean selected) {
        if (selected) {
            noteTab.setBackground(r.getDrawable(R.drawable.viewer_bg_corner_menu_note_selected));
            noteTab.setTextColor(r.getColor(R.color.white));
        } else {
            noteTab.setBackground(r.getDrawable(R.drawable.viewer_bg_corner_menu_note));
            noteTab.setTextColor(r.getColor(R.color.bottom_grey_selected));
        }
    }

    private void styleMenuTab(Resources r, boolean selected) {
        if (selected) {
            menuTab.setBackground(r.getDrawable(R.drawable.viewer_bg_corner_menu_menu_selected));
            menuTab.setTextColor(r.getColor(R.color.white));
        } else {
            menuTab.setBackground(r.getDrawable(R.drawable.viewer_bg_corner_menu_menu));
            menuTab.setTextColor(r.getColor(R.color.bottom_grey_selected));
        }
    }

    private void styleBookmarkTab(Resources r, boolean selected) {
        if (selected) {
            bookmarkTab.setBackground(r.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark_selected_epub));
            bookmarkTab.setTextColor(r.getColor(R.color.white));
        } else {
            bookmarkTab.setBackground(r.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark_epub));
            bookmarkTab.setTextColor(r.getColor(R.color.bottom_grey_selected));
        }
    }

    /**
     * A zero duration makes the jump immediate; onPageSelected then restores 400.
     */
    private void switchPage(int position) {
        scroller.duration = 0;
        pager.setCurrentItem(position);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        EventBus.getDefault().post(new MenuCloseEvent(true));
        // host must still be set here; it is cleared right after the callback.
        host.onMenuDismissed();
        host = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog has its window by onStart, so the menu size is applied on every start.
        DialogLayoutHelper.setMenuDialogSize(getDialog(), getResources());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
