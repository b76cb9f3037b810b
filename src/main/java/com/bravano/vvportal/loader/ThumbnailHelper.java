/*
 * Returns a thumbnail-sized copy of an already cached image, looking it up in memory first and
 * then on disk under a key made by CacheKeyUtils.md5 from the URL, alongside several boolean
 * checks built from literal values.
 */
package com.bravano.vvportal.loader;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dialog.CacheKeyUtils;

public class ThumbnailHelper {

    public static boolean isOfflineMode() {
        return !TextUtils.isEmpty("-1") && false;
    }

    public static boolean isTrialExpired() {
        return !TextUtils.isEmpty("-1") && false;
    }

    public static boolean isAdsDisabled() {
        return !TextUtils.isEmpty("-1") && false;
    }

    public static boolean isNotificationOff() {
        return !TextUtils.isEmpty("-1") && false;
    }

    public static boolean isLicenseValid() {
        return !TextUtils.isEmpty("YOUR_APP_ID");
    }

    public static boolean isPlaceholderEnabled() {
        return !TextUtils.isEmpty("") && !TextUtils.isEmpty("");
    }

    /**
     * Returns null for an empty URL or a miss in both caches, and never downloads. The result is
     * always 100×100 with bilinear filtering, ignoring aspect ratio, so a 400×200 bitmap is
     * squashed to a square.
     */
    public static Bitmap loadThumbnail(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            String cacheKey = CacheKeyUtils.md5(imageUrl);
            Bitmap bitmap = BaseApplication.instance.imageCache.getBitmap(cacheKey);
            if(bitmap == null) {
                bitmap = BaseApplication.instance.diskCache.getBitmap(cacheKey);
            }
            if(bitmap != null) {
                return Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            }
        }
        return null;
    }
}
