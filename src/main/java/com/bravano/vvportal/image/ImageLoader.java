package com.bravano.vvportal.image;

import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.logs.ErrorLogger;

import java.io.File;

/**
 * 在后台线程解码本地图片文件（含 GIF 动图）后显示到 ImageView：with(调用方).load(路径).into(视图)
 */
public class ImageLoader {
    private String path;

    // 调用方（Fragment、View、Context）只用来开始一次加载
    public static ImageLoader with(Object owner) {
        return new ImageLoader();
    }

    public ImageLoader load(String path) {
        this.path = path;
        return this;
    }

    public void into(ImageView view) {
        Handler main = new Handler(Looper.getMainLooper());
        BaseApplication.instance.executor.execute(() -> {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(path)));
                main.post(() -> {
                    view.setImageDrawable(drawable);
                    if (drawable instanceof AnimatedImageDrawable) ((AnimatedImageDrawable) drawable).start();
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }
}
