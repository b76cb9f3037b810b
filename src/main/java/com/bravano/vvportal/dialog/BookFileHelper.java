package com.bravano.vvportal.dialog;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;

import java.io.File;

/**
 * 书的文件：每本书一个目录（books/书号），解密后的文件放在缓存目录
 */
public class BookFileHelper {

    public static File getBookRootDir() {
        return new File(BaseApplication.instance.getFilesDir(), "books");
    }

    public static File getBookFile(int bookId, String name) {
        return new File(new File(getBookRootDir(), String.valueOf(bookId)), name);
    }

    public static File getBookCacheDir(int bookId) {
        File dir = new File(BaseApplication.instance.getCacheDir(), "books/" + bookId);
        dir.mkdirs();
        return dir;
    }

    public static void prepareFile(File file) {
        file.getParentFile().mkdirs();
    }

    // 页面文件名由书的密码和页码得出
    public static File getPageFile(int bookId, int page, String password) {
        return getBookFile(bookId, DemoTool.socialESona(new String[]{password, String.valueOf(page)}) + ".cad");
    }

    // 用户在书上保存的数据
    public static String getUserDataPath(int bookId, String md5) {
        return getBookFile(bookId, md5 + ".cad").getAbsolutePath();
    }
}
