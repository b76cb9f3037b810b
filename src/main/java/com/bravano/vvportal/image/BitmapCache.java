package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

/**
 * 图片缓存：内存中按字节数淘汰；指定目录时内存中没有的再从目录下以键为名的文件读取
 */
public class BitmapCache extends LruCache<String, Bitmap> {
    private final File dir;

    public BitmapCache(int maxBytes, File dir) {
        super(maxBytes);
        this.dir = dir;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    public Bitmap getBitmap(String key) {
        Bitmap bitmap = get(key);
        if (bitmap == null && dir != null) {
            bitmap = BitmapFactory.decodeFile(new File(dir, key).getAbsolutePath());
            if (bitmap != null) put(key, bitmap);
        }
        return bitmap;
    }
}
