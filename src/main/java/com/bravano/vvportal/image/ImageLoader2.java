package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import cn.syvevik.awBs2e4.R;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.NoCache;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.model.BookDetail;

/**
 * 封面与图片加载（Volley，HttpURLConnection，内存缓存）
 */
public class ImageLoader2 {
    private static ImageLoader loader;

    private static synchronized ImageLoader loader() {
        if (loader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<>(40);
            RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
            loader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return loader;
    }

    /**
     * 封面地址：相对地址接在文件服务器地址后，取 t1 尺寸
     */
    public static String getCoverUrl(BookDetail book) {
        String cover = book.cover;
        if (TextUtils.isEmpty(cover) || cover.startsWith("http")) {
            return cover;
        }
        return BaseApplication.instance.appConfig.baseUrl + "/" + cover + "/t1.jpg";
    }

    /**
     * 按图书类型显示默认封面，再加载网络封面
     */
    public static void loadCover(NetworkImageView ivCover, String url, int bookType) {
        ivCover.setDefaultImageResId(BookSetUtils.isSquareCover(bookType) ? R.mipmap.default_cover_square : R.mipmap.default_cover);
        ivCover.setImageUrl(url, loader());
    }

    public static void loadImage(ImageView owner, ImageView target, String url) {
        if (TextUtils.isEmpty(url)) {
            target.setImageDrawable(null);
            return;
        }
        loader().get(url, ImageLoader.getImageListener(target, 0, 0));
    }
}
