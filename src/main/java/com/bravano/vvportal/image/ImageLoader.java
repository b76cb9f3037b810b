package com.bravano.vvportal.image;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dialog.CacheKeyUtils;
import com.bravano.vvportal.logs.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 网络图片：下载到缓存目录（按地址的 MD5 命名），已下载的直接取用；本地图片（含 GIF 动图）可直接显示到 ImageView
 */
public class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader(fragment.requireContext());
    }

    public static ImageLoader with(View view) {
        return new ImageLoader(view.getContext());
    }

    public Request load(String url) {
        return new Request(new File(new File(context.getCacheDir(), "images"), CacheKeyUtils.md5(url)), url);
    }

    public static class Request {
        private final File file;
        private final String url;

        Request(File file, String url) {
            this.file = file;
            this.url = url;
        }

        // 在线程池里下载，返回缓存文件
        public Future<File> submit() {
            FutureTask<File> task = new FutureTask<>(this::download);
            BaseApplication.instance.executor.execute(task);
            return task;
        }

        // 后台取得图片文件（本地路径直接用）并解码，在主线程显示（视图已换去显示别的图片时不显示），动图开始播放
        public void into(ImageView view) {
            view.setTag(R.id.image_loader_url, url);
            BaseApplication.instance.executor.execute(() -> {
                try {
                    File source = url.startsWith("http") ? download() : new File(url);
                    Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(source));
                    view.post(() -> {
                        if (!url.equals(view.getTag(R.id.image_loader_url))) return;
                        view.setImageDrawable(drawable);
                        if (drawable instanceof AnimatedImageDrawable) ((AnimatedImageDrawable) drawable).start();
                    });
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            });
        }

        File download() throws Exception {
            if (file.exists()) return file;
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            File tmp = new File(file.getPath() + ".tmp");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            } finally {
                conn.disconnect();
            }
            tmp.renameTo(file);
            return file;
        }
    }
}
