package com.bravano.vvportal.image;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.display.DisplayUtils;
import com.bravano.vvportal.logs.ErrorLogger;

import java.io.File;

/**
 * 图片地址与加载：相对地址接在资源服务器地址后
 */
public class ImageLoader2 {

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

    /**
     * 先显示默认头像，有地址时下载后换上
     */
    public static void loadAvatar(int defRes, Fragment fragment, ImageView view, String url) {
        view.setImageResource(defRes);
        if (TextUtils.isEmpty(url)) return;
        BaseApplication.instance.executor.execute(() -> {
            try {
                File file = ImageLoader.with(BaseApplication.instance).load(url).download();
                view.post(() -> {
                    if (fragment.isAdded()) view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }
}
