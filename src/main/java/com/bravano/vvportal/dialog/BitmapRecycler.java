package com.bravano.vvportal.dialog;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 释放图片
 */
public class BitmapRecycler {

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    // 只解除 ImageView 与图片的关联：图片可能还在缓存中
    public static void recycleImageView(ImageView imageView) {
        if (imageView != null) imageView.setImageDrawable(null);
    }
}
