package com.bravano.vvportal.dialog;

import android.graphics.Bitmap;
import android.os.Environment;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 应用的存储目录：图书、日志、崩溃日志、隐私数据、网页数据、临时文件
 */
public class BookFileHelper {

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getExternalCacheDir() {
        return BaseApplication.instance.getExternalCacheDir();
    }

    // 有外部存储时放在外部存储的应用目录，否则放在内部存储
    private static File getDir(String name) {
        File root = hasExternalStorage() ? BaseApplication.instance.getExternalFilesDir(null) : BaseApplication.instance.getFilesDir();
        File dir = new File(root, name);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        return dir;
    }

    public static File getBookRootDir() {
        return getDir("book");
    }

    public static File getLogDir() {
        return getDir("log");
    }

    public static File getPrivacyDir() {
        return getDir("privacy");
    }

    public static File getWebDataDir() {
        return getDir("webdata");
    }

    public static File getCrashLogDir() {
        return getDir("crash");
    }

    public static File getMpdDir() {
        return getDir("mpd");
    }

    public static File getTempDir() {
        return getDir("temp");
    }

    // 图书的文件：book/<图书 id>/<文件名>
    public static File getBookFile(int bookId, String name) {
        File dir = new File(getBookRootDir(), String.valueOf(bookId));
        dir.mkdirs();
        return new File(dir, name);
    }

    // 页面文件名由图书的密码和页码得出
    public static File getPageFile(int bookId, int page, String password) {
        return getBookFile(bookId, DemoTool.socialESona(new String[]{password, String.valueOf(page)}) + ".cad");
    }

    // 用户在图书上保存的数据
    public static String getUserDataPath(int bookId, String md5) {
        return getBookFile(bookId, md5 + ".cad").getAbsolutePath();
    }

    // 图书解密后的文件放在缓存目录
    public static File getBookCacheDir(int bookId) {
        File dir = new File(BaseApplication.instance.getCacheDir(), "book/" + bookId);
        dir.mkdirs();
        return dir;
    }

    public static void prepareFile(File file) {
        file.getParentFile().mkdirs();
    }

    public static String getAudioDirPath(int bookId) {
        return getBookFile(bookId, "audio").getAbsolutePath();
    }

    // 用户在图书里的数据（笔记等）按用户分开，游客单独一份
    public static File getUserBookFile(int bookId, String name) {
        return userFile(bookId, String.valueOf(BaseApplication.instance.getCurrentUser().id), name);
    }

    public static File getGuestBookFile(int bookId, String name) {
        return userFile(bookId, "guest", name);
    }

    private static File userFile(int bookId, String user, String name) {
        File dir = getBookFile(bookId, user);
        dir.mkdirs();
        return new File(dir, name);
    }

    // 分享用的图片
    public static File getBitmapFile() {
        return new File(getTempDir(), "share.jpg");
    }

    // 用户头像，修改资料时上传
    public static File getLogoFile() {
        return new File(getPrivacyDir(), "logo.png");
    }

    public static void saveBitmap(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(File file) {
        deleteAndCount(file);
    }

    // 删除文件或整个目录，返回删掉的文件数
    public static int deleteAndCount(File file) {
        int count = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                count += deleteAndCount(child);
            }
        }
        if (file.delete() && children == null) {
            count++;
        }
        return count;
    }
}
