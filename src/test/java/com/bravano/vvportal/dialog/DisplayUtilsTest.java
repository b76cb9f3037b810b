package com.bravano.vvportal.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.pdf.BookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import cn.syvevik.awBs2e4.R;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {

    private BookActivity book(int displayMode, boolean locked) {
        BookActivity activity = Robolectric.buildActivity(BookActivity.class).setup().get();
        activity.menuData.displayMode = displayMode;
        activity.menuData.orientationLocked = locked;
        return activity;
    }

    @Test
    public void bookOrientationFollowsDisplayMode() {
        BookActivity landscape = book(3, false);
        DisplayUtils.applyOrientation(landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, landscape.getRequestedOrientation());
        DisplayUtils.lockPortraitIfNeeded(landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, landscape.getRequestedOrientation());

        BookActivity unlocked = book(4, false);
        DisplayUtils.applyOrientation(unlocked);
        DisplayUtils.lockPortraitIfNeeded(unlocked);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, unlocked.getRequestedOrientation());
        BookActivity locked = book(4, true);
        DisplayUtils.applyOrientation(locked);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, locked.getRequestedOrientation());
    }

    // 播放页与书城页：先锁竖屏，再恢复
    private void assertLockThenApply(int afterLock, int afterApply) {
        BaseActivity[] pages = {Robolectric.buildActivity(MultimediaActivity.class).setup().get(),
                Robolectric.buildActivity(BookStoreActivity.class).setup().get()};
        for (BaseActivity page : pages) {
            DisplayUtils.lockPortraitIfNeeded(page);
            assertEquals(afterLock, page.getRequestedOrientation());
            DisplayUtils.applyOrientation(page);
            assertEquals(afterApply, page.getRequestedOrientation());
        }
    }

    @Test
    public void phoneKeepsOtherPagesAsTheyAre() {
        assertLockThenApply(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-xlarge-port")
    public void tabletLocksAndReleasesPortrait() {
        assertLockThenApply(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private int welcomeImage() {
        ImageView view = new ImageView(BaseApplication.instance);
        DisplayUtils.setWelcomeImage(view);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void welcomeImageForPhone() {
        assertEquals(R.mipmap.bg_welcome_phone, welcomeImage());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land")
    public void welcomeImageForTabletInLandscape() {
        assertEquals(R.mipmap.bg_welcome_pad_land, welcomeImage());
    }

    @Test
    public void secondClickWithinIntervalIsFast() {
        BaseApplication.instance.clickInterval = 0;
        assertFalse(DisplayUtils.isFastClick());
        BaseApplication.instance.clickInterval = 60_000;
        assertTrue(DisplayUtils.isFastClick());
    }

    // 止日在后面的月份、却早于起日：没满的一个月不算
    @Test
    public void unfinishedLastMonthIsNotCounted() {
        Calendar start = Calendar.getInstance();
        start.set(2020, Calendar.JANUARY, 15);
        Calendar end = Calendar.getInstance();
        end.set(2020, Calendar.MARCH, 10);
        assertEquals(1, DisplayUtils.getMonthDiff(37, start.getTimeInMillis(), end.getTimeInMillis()));
    }
}
