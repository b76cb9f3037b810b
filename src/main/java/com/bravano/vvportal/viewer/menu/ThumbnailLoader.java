package com.bravano.vvportal.viewer.menu;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dialog.ImageFileUtils;

/**
 * 后台解密、按缩略图大小解码一页的缩略图，放进图片缓存后回调
 */
public class ThumbnailLoader implements Runnable {

    public interface ThumbnailLoadListener {
        void onThumbnailLoaded(String cacheKey, Bitmap bitmap, ImageView imageView);
    }

    private final ThumbnailLoadListener listener;
    private final String path;
    private final ImageView imageView;
    private final int width;
    private final int height;
    private final String key;
    private final String cacheKey;

    public ThumbnailLoader(ThumbnailLoadListener listener, String path, int page, ImageView imageView, int width, int height, String key, String cacheKey) {
        this.listener = listener;
        this.path = path;
        this.imageView = imageView;
        this.width = width;
        this.height = height;
        this.key = key;
        this.cacheKey = cacheKey;
    }

    @Override
    public void run() {
        Bitmap bitmap = ImageFileUtils.decodeEncryptedSampledFile(path, key, width, height);
        if (bitmap != null) BaseApplication.instance.imageCache.put(cacheKey, bitmap);
        listener.onThumbnailLoaded(cacheKey, bitmap, imageView);
    }
}
