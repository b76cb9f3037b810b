/*
 * Shows a dialog-styled menu with three tabs, indexed 0 to 2, over a ViewPager held by
 * PagerBaseFragment. The chosen tab lives in currentPage. It starts from a stored preference,
 * survives recreation through the saved state, and is written back to the preference each time the
 * pager selects a page. A tab button restyles the tabs and jumps the pager with a zero scroller
 * duration. Swipes arrive in onPageSelected, which restyles the tabs and sets the duration back to
 * 400. Dismissing the dialog notifies the activity.
 */
package com.bravano.vvportal.viewer.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.syvevik.app.R;

import com.bravano.vvportal.dialog.DialogLayoutHelper;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.turning.PagerBaseFragment;

public class MenuFragment extends PagerBaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Set in onAttachContext and cleared in onDetach; onDismiss calls into it, so dismissal is
     * expected while attached.
     */
    private BookActivity activity;

    private View returnButton;
    private TextView bookmarkButton;
    private TextView menuButton;
    private TextView thumbnailButton;

    private MenuPagerAdapter pagerAdapter;

    // 0 = menu, 1 = thumbnail, 2 = bookmark
    private int currentPage;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogLayoutHelper.setFragmentCancelable(this, true);

        View v = inflater.inflate(R.layout.viewer_fragment_menu, container, false);

        currentPage = AppPrefs.getViewerMenuPage(1);

        bindViews(v);
        setupClickListeners();
        // Must follow bindViews, since it styles the buttons and uses the pager found there.
        initPagerState();

        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the dialog is built, so the no-title style and the theme apply to it.
        setStyle(STYLE_NO_TITLE, R.style.left_dialog_fragment_theme_full_screen);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onViewStateRestored, which then moves the pager; this overrides the
        // preference read in onCreateView.
        outState.putInt("KEY_CURRENT_PAGE", currentPage);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // A missing key gives 0, the menu tab.
            currentPage = savedInstanceState.getInt("KEY_CURRENT_PAGE");
            pager.setCurrentItem(currentPage);
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped button stays disabled until clickable_time elapses, so a double tap cannot
        // cause two jumps or two dismissals.
        v.setClickable(false);

        switch (v.getId()) {
            case R.id.btn_menu_return:
                dismiss();
                break;
            case R.id.btn_menu_thumbnail:
                // Tapping the tab that is already selected only disables the button briefly.
                if (currentPage != 1) {
                    updateTabs(1);
                    selectPage(1);
                }
                break;
            case R.id.btn_menu_menu:
                if (currentPage != 0) {
                    updateTabs(0);
                    selectPage(0);
                }
                break;
            case R.id.btn_menu_bookmark:
                if (currentPage != 2) {
                    updateTabs(2);
                    selectPage(2);
                }
                break;
        }

        // The integer resource clickable_time is passed to postDelayed, which reads it as
        // milliseconds.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, getResources().getInteger(R.integer.clickable_time));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The activity is notified on every dismissal, whether it comes from the return button or
        // any other way.
        activity.onMenuDismissed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Restores an animated duration after selectPage set it to 0, so later swipes animate
        // again.
        scroller.duration = 400;

        // A position outside 0 to 2 leaves currentPage unchanged, yet the preference is still
        // rewritten below.
        switch (position) {
            case 0:
                updateTabs(0);
                currentPage = 0;
                break;
            case 1:
                updateTabs(1);
                currentPage = 1;
                break;
            case 2:
                updateTabs(2);
                currentPage = 2;
                break;
        }

        // Saved on every selection so the next menu opens on the same tab.
        AppPrefs.setViewerMenuPage(currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        Resources resource = getResources();

        // Sized in onStart, once getDialog returns the dialog being shown.
        DialogLayoutHelper.setMenuDialogSize(dialog, resource);
    }

    private void setupClickListeners() {
        returnButton.setOnClickListener(this);
        thumbnailButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        // The fragment listens to its own pager, so swipes update the tabs and currentPage.
        pager.addOnPageChangeListener(this);
    }

    private void setupPagerAdapter() {
        // The scroller is replaced before the adapter is set; selectPage and onPageSelected later
        // change its duration through the scroller field.
        super.replaceScroller();
        // Uses the child fragment manager, so the page fragments belong to this dialog fragment.
        pagerAdapter = new MenuPagerAdapter(getChildFragmentManager());
        super.setupPager(pagerAdapter, currentPage);
    }

    private void initPagerState() {
        updateTabs(currentPage);
        setupPagerAdapter();
    }

    /**
     * For 0, 1 or 2, exactly one tab is styled active; any other value leaves all styles as they
     * were.
     */
    private void updateTabs(int page) {
        Resources resource = getResources();
        switch (page) {
            case 0:
                styleBookmarkTab(resource, false);
                styleThumbnailTab(resource, false);
                styleMenuTab(resource, true);
                break;
            case 1:
                styleBookmarkTab(resource, false);
                styleThumbnailTab(resource, true);
                styleMenuTab(resource, false);
                break;
            case 2:
                styleBookmarkTab(resource, true);
                styleThumbnailTab(resource, false);
                styleMenuTab(resource, false);
                break;
        }
    }

    /**
     * An active tab gets the selected background and white text, an inactive one the plain
     * background and grey text; the other two tab stylers follow the same pattern.
     */
    private void styleMenuTab(Resources resource, boolean active) {
        if (active) {
            menuButton.setBackground(resource.getDrawable(R.drawable.viewer_bg_corner_menu_menu_selected));
            menuButton.setTextColor(resource.getColor(R.color.white));
        } else {
            menuButton.setBackground(resource.getDrawable(R.drawable.viewer_bg_corner_menu_menu));
            menuButton.setTextColor(resource.getColor(R.color.bottom_grey_selected));
        }
    }

    private void styleBookmarkTab(Resources resource, boolean active) {
        if (active) {
            bookmarkButton.setBackground(resource.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark_selected));
            bookmarkButton.setTextColor(resource.getColor(R.color.white));
        } else {
            bookmarkButton.setBackground(resource.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark));
            bookmarkButton.setTextColor(resource.getColor(R.color.bottom_grey_selected));
        }
    }

    private void styleThumbnailTab(Resources resource, boolean active) {
        if (active) {
            thumbnailButton.setBackground(resource.getDrawable(R.drawable.viewer_bg_corner_menu_thumbnail_selected));
            thumbnailButton.setTextColor(resource.getColor(R.color.white));
        } else {
            thumbnailButton.setBackground(resource.getDrawable(R.drawable.viewer_bg_corner_menu_thumbnail));
            thumbnailButton.setTextColor(resource.getColor(R.color.bottom_grey_selected));
        }
    }

    private void selectPage(int page) {
        // A zero duration makes the jump from a tab button immediate; onPageSelected then sets it
        // back to 400.
        scroller.duration = 0;
        pager.setCurrentItem(page);
    }

    private void bindViews(View v) {
        returnButton = v.findViewById(R.id.btn_menu_return);
        bookmarkButton = v.findViewById(R.id.btn_menu_bookmark);
        menuButton = v.findViewById(R.id.btn_menu_menu);
        thumbnailButton = v.findViewById(R.id.btn_menu_thumbnail);
        // pager is a field inherited from PagerBaseFragment.
        pager = v.findViewById(R.id.pager_menu);
    }

}
