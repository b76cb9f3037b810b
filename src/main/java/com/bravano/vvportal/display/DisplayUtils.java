/*
 * Static helpers that read the shared application's display metrics and boolean resources to give
 * screen size in pixels, aspect ratio, physical diagonal, orientation, tablet flag and status bar
 * height. Each call reads the metrics again. The two reflective lookups fall back to a fixed
 * height or an empty point when they throw.
 */
package com.bravano.vvportal.display;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DisplayUtils {

    /**
     * Removes minusHeight from the height before taking the same longer-over-shorter ratio:
     * 2340x1080 with 240 removed gives 2100/1080 ≈ 1.94.
     */
    public static float getAspectRatioMinus(int minusHeight) {
        int actualHeight = getScreenHeight() - minusHeight;
        int screenWidth = getScreenWidth();
        return actualHeight > screenWidth ? actualHeight * 1f / screenWidth : screenWidth * 1f / actualHeight;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return BaseApplication.instance.getResources().getDisplayMetrics();
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getContentHeight() {
        return getDisplayMetrics().heightPixels - getStatusBarHeight();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static float getAspectRatio() {
        int height = getScreenHeight();
        int width = getScreenWidth();
        // Divides the longer side by the shorter, so the result is at least 1 in either
        // orientation; 1080x2340 gives about 2.17.
        return height > width ? height * 1f / width : width * 1f / height;
    }

    public static double getScreenDiagonalInches() {
        DisplayMetrics metrics = getDisplayMetrics();
        // Dividing each pixel dimension by its own axis density gives inches, then the hypotenuse
        // follows: 1080/400 = 2.7 and 2340/400 = 5.85 give about 6.44.
        return Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
    }

    public static boolean isLandscape() {
        return BaseApplication.instance.getResources().getBoolean(R.bool.is_land);
    }

    public static boolean isTablet() {
        return BaseApplication.instance.getResources().getBoolean(R.bool.is_pad);
    }

    public static int getStatusBarHeight() {
        // Returned as is if any step of the reflective lookup below throws.
        int result = 75;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds a resource id, which the app's resources turn into a pixel size.
            int x = Integer.parseInt(field.get(obj).toString());
            result = BaseApplication.instance.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public static Point getRealScreenSize(WindowManager windowManager) {
        Point point = new Point();
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", new Class[]{DisplayMetrics.class});
            // Display.getRealMetrics is invoked by reflection; if that throws, the returned point
            // stays at 0,0.
            method.invoke(d, new Object[]{dm});
            point.x = dm.widthPixels;
            point.y = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }
}
