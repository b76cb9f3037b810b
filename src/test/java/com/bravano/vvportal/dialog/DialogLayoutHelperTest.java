package com.bravano.vvportal.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.display.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.syvevik.awBs2e4.R;

@RunWith(RobolectricTestRunner.class)
public class DialogLayoutHelperTest {

    private final BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
    private final Resources res = activity.getResources();

    private WindowManager.LayoutParams sized(int type) {
        Dialog dialog = new Dialog(activity);
        DialogLayoutHelper.setDialogSizeByType(dialog, res, type);
        return dialog.getWindow().getAttributes();
    }

    @Test
    public void phoneDialogFillsScreenBelowStatusBar() {
        assertFalse(DisplayUtils.isTablet());
        WindowManager.LayoutParams lp = sized(1);
        assertEquals(DisplayUtils.getScreenWidth(), lp.width);
        assertEquals(DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight(), lp.height);
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-xlarge-port")
    public void tabletDialogSizeDependsOnType() {
        WindowManager.LayoutParams password = sized(1);
        assertEquals(res.getDimensionPixelSize(R.dimen.mod_password_dialog_width), password.width);
        assertEquals(res.getDimensionPixelSize(R.dimen.mod_password_dialog_height), password.height);
        WindowManager.LayoutParams login = sized(0);
        assertEquals(res.getDimensionPixelSize(R.dimen.login_dialog_width), login.width);
        assertEquals(res.getDimensionPixelSize(R.dimen.login_dialog_height), login.height);
    }

    private int menuWidth() {
        Dialog dialog = new Dialog(activity);
        DialogLayoutHelper.setMenuDialogSize(dialog, res);
        return dialog.getWindow().getAttributes().width;
    }

    @Test
    public void menuDialogFillsPortraitPhone() {
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, menuWidth());
    }

    @Test
    @Config(qualifiers = "land")
    public void menuDialogHasFixedWidthInLandscape() {
        assertEquals(res.getDimensionPixelSize(R.dimen.viewer_menu_dialog_width), menuWidth());
    }

    @Test
    public void fragmentCancelableAlsoSetsTouchOutside() {
        BaseDialogFragment fragment = new BaseDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogLayoutHelper.setFragmentCancelable(fragment, false);
        assertFalse(fragment.isCancelable());
        assertFalse(shadowOf(fragment.getDialog()).isCancelableOnTouchOutside());
    }
}
