package com.bravano.vvportal.image;

import android.content.Context;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dialog.CacheKeyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 网络图片：下载到缓存目录（按地址的 MD5 命名），已下载的直接取用
 */
public class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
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
