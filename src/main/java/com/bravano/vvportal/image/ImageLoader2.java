package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.syvevik.awBs2e4.R;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.NoCache;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.display.DisplayUtils;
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
        return getCoverUrl(book.companyId, book.companyIdentifier, book.identifier, book.cover);
    }

    // 封面地址只由封面路径决定，出版社与图书标识不参与
    public static String getCoverUrl(int companyId, String companyIdentifier, String identifier, String cover) {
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
        loadImage(owner, target, url, 0);
    }

    // defRes 大于 0 时作默认图：地址为空或加载失败时显示
    public static void loadImage(ImageView owner, ImageView target, String url, int defRes) {
        if (TextUtils.isEmpty(url)) {
            if (defRes > 0) target.setImageResource(defRes);
            else target.setImageDrawable(null);
            return;
        }
        loader().get(url, ImageLoader.getImageListener(target, Math.max(defRes, 0), Math.max(defRes, 0)));
    }

    public static String getImageUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http")) return path;
        return BaseApplication.instance.appConfig.baseUrl + "/" + path;
    }

    // 广告图：平板用大图，手机用小图
    public static String getAttachmentPath(AppInfoBean.Attachment attachment) {
        return DisplayUtils.isTablet() ? attachment.source.path : attachment.source.host;
    }

    // 当前用户的头像地址
    public static String getAvatarUrl() {
        return getImageUrl(BaseApplication.instance.getCurrentUser().statusText);
    }

    // 先显示默认头像，有地址时换上下载到的头像（页面已关闭则不再显示）
    public static void loadAvatar(int defRes, Fragment fragment, ImageView view, String url) {
        view.setImageResource(defRes);
        if (TextUtils.isEmpty(url)) return;
        loader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null && fragment.isAdded()) view.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
            }
        });
    }
}
