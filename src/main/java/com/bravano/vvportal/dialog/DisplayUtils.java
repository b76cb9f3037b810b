/*
 * Static display helpers: calendar month counting with an optional threshold reduction, keyboard
 * hiding, welcome-image and screen-orientation choices by device type and reader display mode,
 * throttling of repeated taps, off-screen text measurement, and immersive system UI flags. The two
 * timestamp fields are shared across all callers. They are loaded lazily from AppPrefs and written
 * back on every accepted tap, so the throttle survives a process restart. Orientation is requested
 * either in a rotating form (applyOrientation) or in a portrait-locking form
 * (lockPortraitIfNeeded). Both forms route book readers through a switch on MenuData.displayMode.
 */
package com.bravano.vvportal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.device.DeviceUtils;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.viewer.book.data.MenuData;

import java.util.Calendar;
import java.util.Date;

public class DisplayUtils {
    // Last recorded times for the interval checks
    private static long lastClickTime = 0L;
    /**
     * Zero means "not loaded yet". Both fields are seeded from the same persisted AppPrefs value
     * and write back to it.
     */
    private static long lastActionTime = 0L;

    // calc the consumed no. of months by two dates
    private static Pair<int[], Float> getDateDiff (long startMillis, long endMillis) {
        // Splits the span into whole years, months and days, borrowing a month when the end day is
        // earlier than the start day. For example, month 3 day 15 to month 6 day 10 of the same
        // year gives resMonth 3, reduced to 2 because 10 < 15. The day count is 10 + (31 - 15) =
        // 26, using the 31-day month before the end date. The fraction is 26/31 ≈ 0.84, and the
        // result is {0, 2, 26}.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Date d1 = new Date(startMillis);
        Date d2 = new Date(endMillis);
        startDate.setTime(d1);
        endDate.setTime(d2);
        int year1 = startDate.get(Calendar.YEAR);
        int month1 = startDate.get(Calendar.MONTH) + 1;
        int day1 = startDate.get(Calendar.DAY_OF_MONTH);

        int year2 = endDate.get(Calendar.YEAR);
        int month2 = endDate.get(Calendar.MONTH) + 1;
        int day2 = endDate.get(Calendar.DAY_OF_MONTH);
        // Length of the end month. It is replaced by the previous month's length when a day has to
        // be borrowed, so the fraction at the end is relative to whichever month the leftover days
        // were counted in.
        int endDateDays = endDate.getActualMaximum(Calendar.DAY_OF_MONTH);

        int resYear = year2 - year1;
        int resMonth = month2 - month1;
        int resDay;

        // End month is earlier in the year than the start month, so one year is converted into
        // months. For example, month 11 to month 2 of the following year gives 12 - 11 + 2 = 3
        // months within a year count of 0.
        if (resMonth < 0) {
            resYear--;
            resMonth = 12 - month1 + month2;
            if (day2 < day1) {
                resMonth--;
            }
        } else if (resMonth == 0 && day2 < day1) {
            resYear--;
            resMonth = 11;
        } else if (day2 < day1) {
            resMonth--;
        }

        if (day2 > day1) {
            resDay = day2 - day1;
        } else if (day2 < day1) {
            // Steps back one month only to read that month's length. The end day itself is still
            // taken from the original date.
            endDate.add(Calendar.MONTH, -1);
            endDateDays = endDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            resDay =  day2 + (endDateDays - day1);
        } else {
            // Days line up exactly, so a month count of 12 is folded into the year count.
            if (resMonth == 12) {
                resYear++;
                resMonth = 0;
            }
            resDay = 0;
        }
        float resDayF = resDay * 1f / endDateDays;

        return new Pair<>(new int[]{resYear, resMonth, resDay}, resDayF);
    }

    // calc the consumed no. of months by two dates, reduced by (37 - threshold) / 4 when threshold < 37
    public static int getMonthDiff(int thresholdMonthDay, long startMillis, long endMillis) {
        Pair<int[], Float> dateDiffData = getDateDiff(startMillis, endMillis);
        int[] dateDiffArray = dateDiffData.first;
        int year = dateDiffArray[0];
        int month = dateDiffArray[1];
        // Years and months are flattened into a month total; the leftover day count is ignored
        // here.
        int result = year * 12 + month;

        // For thresholds below 37, each 4 units under 37 remove one month, rounded to the nearest
        // month. For example, threshold 30 gives 7/4 = 1.75, so 14 months becomes round(12.25) =
        // 12. A short span can therefore come out below zero.
        if (thresholdMonthDay < 37) {
            float day = (37 - thresholdMonthDay) / 4f;
            result = Math.round(result - day);
        }
        return result;
    }

    // calc the consumed no. of months by two dates, together with the day fraction of the last month
    public static Pair<Integer, Float> getMonthDiffWithFraction(int thresholdMonthDay, long startMillis, long endMillis) {
        Pair<int[], Float> dateDiffData = getDateDiff(startMillis, endMillis);
        int[] dateDiffArray = dateDiffData.first;
        int year = dateDiffArray[0];
        int month = dateDiffArray[1];
        // The fraction comes straight from getDateDiff and is not affected by the threshold
        // reduction applied to the month count.
        float fraction = dateDiffData.second;
        int result = year * 12 + month;
        if (thresholdMonthDay < 37) {
            float day = (37 - thresholdMonthDay) / 4f;
            result = Math.round(result - day);
        }

        return new Pair<>(result, fraction);
    }

    // Parse color strings, fallback to black if invalid
    public static int parseColorSafe(String colorStr) {
        int defaultColor = Color.BLACK;
        try {
            // Only strings with a leading '#' reach Color.parseColor, so named colors are also
            // mapped to black. A malformed hex string throws inside parseColor and is caught
            // below.
            if (TextUtils.isEmpty(colorStr) || !colorStr.startsWith("#")) {
                return defaultColor;
            }
            return Color.parseColor(colorStr);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultColor;
        }
    }

    // Hide keyboard for Activity
    public static void hideKeyboard(Activity mActivity) {
        if (mActivity != null) hideSoftInput(mActivity.getCurrentFocus());
    }

    // Hide keyboard for Dialog
    public static void hideKeyboard(Dialog mDialog) {
        if (mDialog != null) hideSoftInput(mDialog.getCurrentFocus());
    }

    // Utility for hiding soft input from View
    private static void hideSoftInput(View v) {
        // Nothing to do when no view holds focus or the view is not attached to a window, because
        // hiding needs that window's token.
        if (v == null) return;
        IBinder token = v.getWindowToken();
        if (token == null) return;
        // Uses the application-wide context, so the call does not depend on the activity or dialog
        // that owns the view.
        InputMethodManager manager = (InputMethodManager) BaseApplication.instance.getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // Set welcome screen image based on device type & orientation
    public static void setWelcomeImage(ImageView imgView) {
        // Phones always get the same image whatever the orientation; only tablets choose by
        // orientation.
        if (!DeviceUtils.isTablet()) {
            imgView.setImageResource(R.mipmap.bg_welcome_phone);
            return;
        }
        if (DeviceUtils.isLandscape()) {
            imgView.setImageResource(R.mipmap.bg_welcome_pad_land);
        } else {
            imgView.setImageResource(R.mipmap.bg_welcome_pad);
        }
    }

    // Apply orientation settings, delegating to book/multimedia if needed
    public static void applyOrientation(BaseActivity activity) {
        // Multimedia and book readers return early and never reach the tablet fallback. Any other
        // activity, reader or not, falls through to free rotation on tablets.
        if (activity.isReaderActivity()) {
            if (activity instanceof MultimediaActivity) {
                if (((MultimediaActivity) activity).canRotate()) ((MultimediaActivity) activity).resetOrientation();
                return;
            } else if (activity instanceof BookActivity) {
                applyBookOrientation((BookActivity) activity);
                return;
            }
        }
        if (DeviceUtils.isTablet()) setUnspecifiedOrientation(activity);
    }

    // Determine correct orientation for book-style activity
    private static void applyBookOrientation(BookActivity bookActivity) {
        MenuData menuData = bookActivity.menuData;
        // Mode 2 leaves the current request untouched, mode 4 forces landscape only when
        // orientationLocked is set, and any unlisted mode allows free rotation.
        switch (menuData.displayMode) {
            case 1:
                if (DeviceUtils.isTablet()) setUnspecifiedOrientation(bookActivity);
                break;
            case 2:
                break;
            case 3:
                setLandscape(bookActivity);
                break;
            case 4:
                if (menuData.orientationLocked) setLandscape(bookActivity);
                break;
            default:
                setUnspecifiedOrientation(bookActivity);
                break;
        }
    }

    public static boolean isFastClick() {
        // Rejects a tap that comes sooner than the application's click interval after the last
        // accepted one.
        return isWithinClickInterval(BaseApplication.instance.clickInterval);
    }

    public static boolean isFastAction() {
        return isWithinActionInterval(BaseApplication.instance.actionInterval);
    }

    public static boolean isFastClickForAction() {
        // Uses the click timestamp but with the longer-lived action interval, so it shares history
        // with isFastClick and not with isFastAction.
        return isWithinClickInterval(BaseApplication.instance.actionInterval);
    }

    // True while less than the interval has passed since the last recorded time; otherwise records now
    private static boolean isWithinActionInterval(long cooldownMillis) {
        // Lazy load on first use within the process, from the same preference that the click
        // throttle persists to.
        if (lastActionTime == 0L) lastActionTime = AppPrefs.getLastClickTime();
        long now = System.currentTimeMillis();
        // If the clock has moved backwards, the stored time is reset to now. The difference then
        // becomes 0, so this call counts as fast for any positive interval.
        if (now < lastActionTime) {
            lastActionTime = now;
        }
        // With a 500 ms interval and a last accepted time of 1000, a call at 1300 returns true and
        // keeps 1000. A call at 1600 returns false and records 1600. Rejected calls never move the
        // timestamp.
        if (now - lastActionTime >= cooldownMillis) {
            lastActionTime = now;
            AppPrefs.setLastClickTime(now);
            return false;
        }
        return true;
    }

    // True while less than the interval has passed since the last recorded time; otherwise records now
    private static boolean isWithinClickInterval(long cooldownMillis) {
        // Same algorithm as isWithinActionInterval but on its own in-memory field, although both
        // persist through the same AppPrefs key.
        if (lastClickTime == 0L) lastClickTime = AppPrefs.getLastClickTime();
        long now = System.currentTimeMillis();
        if (now < lastClickTime) {
            lastClickTime = now;
        }
        if (now - lastClickTime >= cooldownMillis) {
            lastClickTime = now;
            AppPrefs.setLastClickTime(now);
            return false;
        }
        return true;
    }

    // measure size of Text View
    public static int[] measureTextSize(Context mContext, String text, int textSizeSp, int width) {
        return measureTextLines(mContext, text, textSizeSp, TypedValue.COMPLEX_UNIT_SP, width, false);
    }

    // measure size of Text View
    public static int[] measureTextWithSpacing(Context mContext, String text, int textSizeSp, int width, float spacingAdd, float spacingMult) {
        return measureTextLinesWithSpacing(mContext, text, textSizeSp, TypedValue.COMPLEX_UNIT_SP, width, false, spacingAdd, spacingMult);
    }

    // measure size of Text View, return # lines
    public static int[] measureTextLines(Context mContext, String text, int textSizeSp, int size_type, int width, boolean isMaxLinesONe) {
        // Measures a throwaway TextView that is never attached. The width is capped at the given
        // value so the text wraps, and the height is unbounded. The result is {measured height in
        // px, line count}, in that order.
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextSize(size_type, textSizeSp);
        if (isMaxLinesONe) {
            tv.setMaxLines(1);
        }
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv.measure(widthMeasureSpec, heightMeasureSpec);
        return new int[]{tv.getMeasuredHeight(), tv.getLineCount()};
    }

    // measure size of Text View with limit width {@link #measureTextSize}, return # lines
    private static int[] measureTextLinesWithSpacing(Context mContext, String text, int textSizeSp, int size_type, int width, boolean isMaxLinesONe, float spacingAdd, float spacingMult) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextSize(size_type, textSizeSp);
        // spacingAdd is extra pixels per line and spacingMult scales the line height, both feeding
        // the measured height.
        tv.setLineSpacing(spacingAdd, spacingMult);
        if (isMaxLinesONe) {
            tv.setMaxLines(1);
        }
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv.measure(widthMeasureSpec, heightMeasureSpec);
        return new int[]{tv.getMeasuredHeight(), tv.getLineCount()};
    }

    // measure width of Text View par text size = sp
    public static int measureTextWidth(Context mContext, String text, int textSizeSp, int height) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // Width is unconstrained, so text only breaks at explicit newlines. The returned width is
        // that of the longest line.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        tv.measure(widthMeasureSpec, heightMeasureSpec);
        return tv.getMeasuredWidth();
    }

    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    public static void setUnspecifiedOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Set immersive system UI visibility.
     * Uses IMMERSIVE_STICKY on SDK 19+, and the same flags without it on older versions.
     */
    public static void setImmersiveUi(View decor) {
        // setSystemUiVisibility replaces the whole flag value rather than adding to it, so any
        // flags set earlier on this view are dropped.
        int flags = Build.VERSION.SDK_INT >= 19
                ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        decor.setSystemUiVisibility(flags);
    }

    /**
     * Clear immersive system UI visibility.
     * Counterpart of setImmersiveUi(): resets the UI to default.
     */
    public static void clearSystemUi(View decor) {
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
    public static void setPortraitIfPhone(Activity activity) {
        if (!DeviceUtils.isTablet()) {
            setPortrait(activity);
        }
    }
    /**
     * Reader activities that are multimedia get portrait only when they can rotate, book readers
     * defer to their display mode, and other readers and non-readers get portrait only on tablets.
     * Phones are not locked here.
     */
    public static void lockPortraitIfNeeded(BaseActivity activity) {
        boolean should = false;

        if (activity.isReaderActivity()) {
            if (activity instanceof MultimediaActivity) {
                if (((MultimediaActivity) activity).canRotate()) should = true;
            } else if (activity instanceof BookActivity) {
                lockBookPortrait((BookActivity) activity);
                return;
            } else {
                if (DeviceUtils.isTablet()) should = true;
            }
        } else {
            if (DeviceUtils.isTablet()) should = true;
        }

        if (should) setPortrait(activity);
    }

    private static void lockBookPortrait(BookActivity activity) {
        MenuData menuData = activity.menuData;

        // Mirrors applyBookOrientation, except that mode 3 and unlisted modes request portrait
        // here instead of landscape or free rotation.
        switch (menuData.displayMode) {
            case 1:
                if (DeviceUtils.isTablet()) setPortrait(activity);
                break;

            case 2:
                break;

            case 4:
                if (menuData.orientationLocked) setPortrait(activity);
                break;

            case 3:
            default:
                setPortrait(activity);
                break;
        }
    }

}
