/*
 * Static helpers for the app's on-disk storage: they measure and clear cache and book directories,
 * write note JSON and bitmaps, zip directories with an optional password, write crash logs, and
 * upload log archives. The class keeps no fields of its own, takes its paths from BookFileHelper,
 * and reads app-wide state through BaseApplication.instance. Crash logs go from saveCrashLog
 * through writeCrashLog to writeCrashHeader, and each one lands in its own randomly named .slog
 * file. The two upload methods pair each log file with an info file by name and delete files that
 * have no partner.
 */
package com.bravano.vvportal.bookset;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.HlsCache;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.dialog.CacheKeyUtils;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ApiRequest;
import com.bravano.vvportal.parser.http.FilePart;
import com.bravano.vvportal.parser.http.HttpClient;
import com.bravano.vvportal.display.DisplayUtils;
import com.umeng.umzid.R;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public final class CacheFiles {

    /**
     * Sums file lengths recursively and expects dir to be a directory. Cancellation is checked
     * once for each directory visited, so a cancelled task makes deeper levels count as 0 and the
     * caller gets a partial total.
     */
    public static long getDirSize(File dir, AsyncTask task) {
        long size = 0;

        if (dir.exists() && !(task != null && task.isCancelled())) {
            for (File file : dir.listFiles()) {
                size += file.isDirectory() ? getDirSize(file, task) : file.length();
            }
        }

        return size;
    }

    public static void clearCache() {
        // Uses the external cache directory when external storage is available and the app's
        // internal cache directory otherwise.
        File dir = BookFileHelper.hasExternalStorage() ? BookFileHelper.getExternalCacheDir() : BaseApplication.instance.getCacheDir();
        File[] array = dir.listFiles();
        if (array == null || array.length == 0) {
            return;
        }

        for (File file : array) {
            BookFileHelper.deleteFile(file);
        }
    }

    public static void deleteAudioFiles(final int bid) {
        // Runs on the shared executor, so the method returns before any file is deleted.
        BaseApplication.instance.executor.execute(() -> {
            // Only top-level entries ending in ".m4a" are matched; subdirectories are not
            // searched.
            File[] array = new File(BookFileHelper.getAudioDirPath(bid)).listFiles((pathname -> pathname.getName().endsWith(".m4a")));
            if (array == null) return;
            for (File file : array) {
                file.delete();
            }
        });
    }

    public static void saveNoteJson(int bid, String json) {
        try {
            File file;
            // Guests and signed-in users keep their notes in different per-book files, so the same
            // bid writes to a different path depending on the current user.
            if (!BaseApplication.instance.getCurrentUser().isGuest()) {
                file = BookFileHelper.getUserBookFile(bid, "epubx_note.json");
            } else
                file = BookFileHelper.getGuestBookFile(bid, "epubx_note.json");

            // The old file is removed and recreated, and the stream also opens with append false,
            // so earlier content never survives.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath(), false), "UTF-8");
            try {
                osw.write(json);
            } finally {
                osw.close();
            }
        } catch (IOException e) {
            // Failures are only printed, so callers cannot tell whether the notes were saved.
            e.printStackTrace();
        }
    }

    // 裁剪好的头像，修改资料时作为 logo 上传
    public static void saveHeadBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            BookFileHelper.saveBitmap(bitmap, BookFileHelper.getLogoFile());
        }
    }

    public static void saveBitmap(Bitmap bitmap) {
        final File file = BookFileHelper.getBitmapFile();
        BookFileHelper.saveBitmap(bitmap, file);
    }

    /**
     * Zips at most the first three entries that listFiles returns (the loop stops after index 2).
     * It then deletes every entry of dir but keeps dir itself; a non-directory is simply deleted.
     */
    public static void zipPartialDir(File dir, File zipFile, String pwd) throws ZipException {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            ArrayList<File> fs = new ArrayList<>();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    fs.add(files[i]);
                    if (i == 2) {
                        break;
                    }
                }
            }

            // With no entries nothing is zipped, but the deletion below still runs.
            if (!fs.isEmpty()) {
                zipFiles(zipFile, pwd, fs);
            }

            File[] filesToDelete = dir.listFiles();
            for (File file : filesToDelete)
                BookFileHelper.deleteFile(file);

        } else
            dir.delete();
    }

    /**
     * Uses DEFLATE at normal level. When pwd is non-empty, entries are encrypted with ZIP_STANDARD
     * and the same password opens the ZipFile.
     */
    private static void zipFiles(File zipFile, String pwd, ArrayList<File> fs) throws ZipException {
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        zipParameters.setCompressionLevel(CompressionLevel.NORMAL);
        ZipFile zipFileS;
        if (!TextUtils.isEmpty(pwd)) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            zipFileS = new ZipFile(zipFile, pwd.toCharArray());
        } else
            zipFileS = new ZipFile(zipFile);
        zipFileS.addFiles(fs, zipParameters);
    }

    @SuppressLint("CheckResult")
    public static void uploadLogFiles(String url, HashMap<String, File> infoHashMap, ArrayList<File> logFiles) throws IOException {
        // Starts as every info file; each one matched to a log is removed below, so what remains
        // when the loop ends are info files with no log, and those get deleted.
        HashMap<String, File> infoClone = new HashMap<>(infoHashMap);
        for (File logFile : logFiles) {
            String fileName = logFile.getName();
            File info = infoHashMap.get(fileName);
            // A log with no info file of the same name is deleted and not uploaded.
            if (info == null) {
                logFile.delete();
                continue;
            }

            infoClone.remove(fileName);

            // An info name starting with "android_post_" marks a pair already uploaded, so it is
            // skipped. The info is still removed from infoClone, so it is kept.
            if (info.getName().startsWith("android_post_")) {
                continue;
            }
            // Only the first line of the log file is read, and that line is sent as the archive
            // password; an empty file gives "".
            BufferedReader br = new BufferedReader(new FileReader(logFile));
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();
            br.close();
            // if logFile is not empty then append into sb
            if (line != null) {
                sb.append(line);
            }
            String password = sb.toString();

            HashMap<String, String> para = new HashMap<>();
            para.put("zippwd", password);

            HashMap<String, FilePart> fileParts = new HashMap<>();
            fileParts.put("zipfile", new FilePart("zipfile", info));

            // The upload is asynchronous; the loop does not wait, so the renames below happen
            // whenever the callback runs, possibly after this method returns.
            HttpClient.upload(new ApiRequest(url, para, fileParts))
                    .subscribe((pair, error) -> {
                        // A first value of "1" counts as success. Both files are then renamed, for
                        // example android_x.zip becomes android_post_x.zip, which the check above
                        // skips on later runs.
                        if (pair != null && pair.first.equals("1")) {
                            String newInfoName = info.getName().replace("android_", "android_post_");
                            info.renameTo(new File(info.getParent(), newInfoName));
                            String newLogName = logFile.getName().replace("android_", "android_post_");
                            logFile.renameTo(new File(logFile.getParent(), newLogName));
                        }
                    });
        }

        deleteFiles(infoClone);
    }


    /**
     * Example: keys {a, b} and logs [a, c]. Log c is deleted, a and its info are PUT, and info b
     * is deleted at the end.
     */
    public static void uploadAndDelete(String endPoint, HashMap<String, File> infoHashMap, ArrayList<File> logFiles, boolean compressInfo) throws IOException {
        HashMap<String, File> infoClone = new HashMap<>(infoHashMap);
        for (File logFile : logFiles) {
            String fileName = logFile.getName();
            File info = infoHashMap.get(fileName);
            if (info == null) {
                logFile.delete();
                continue;
            }

            infoClone.remove(fileName);

            // The URL is endPoint plus the bare file name, so endPoint must already end with a
            // path separator. The info file is sent only if the log upload succeeded.
            if (putFile(endPoint + fileName, logFile))
                if (putFile(endPoint + info.getName(), info)) {
                    // Both files are deleted only when both PUTs succeed. Otherwise both stay and
                    // are tried again on a later call.
                    logFile.delete();
                    info.delete();
                }
        }

        deleteFiles(infoClone);
    }

    private static void deleteFiles(HashMap<String, File> infoHashMap) {
        for (String key : infoHashMap.keySet()) {
            File inf = infoHashMap.get(key);
            if (inf != null) {
                inf.delete();
            }
        }
    }

    /**
     * Writes key:value lines in a fixed order, then the message, the localized message and one
     * stack frame per line.
     */
    private static void writeCrashHeader(StackTraceElement[] stackTraceElements, String message, String localizedMessage, FileWriter fw) throws IOException {
        String time = DateFormats.getDateTimeFormat().format(new Date(System.currentTimeMillis()));
        // When appConfig or the current user is null, -1 (or "-1") is written in its place so
        // every key still appears.
        int appType = BaseApplication.instance.appConfig == null ? -1 : BaseApplication.instance.appConfig.mode;
        String packageName = BaseApplication.instance.getPackageName();

        String appToken = BaseApplication.instance.appConfig == null ? "-1" : BaseApplication.instance.appConfig.token;
        String deviceToken = BaseApplication.instance.appConfig == null ? "-1" : BaseApplication.instance.appConfig.deviceToken;
        int userId = BaseApplication.instance.getCurrentUser() == null ? -1 : BaseApplication.instance.getCurrentUser().id;

        fw.write("date:" + time + "\n");
        fw.write("app_name:" + BaseApplication.instance.getString(R.string.app_name) + "\n");
        fw.write("app_id:YOUR_APP_ID\n");
        fw.write("app_version:" + DemoTool.socialETeemo() + "\n");
        fw.write("build_version_code:16037\n");
        fw.write("build_version_name:2.67.08\n");
        fw.write("app_package_name:" + packageName + "\n");
        fw.write("app_type:" + appType + "\n");
        fw.write("app_market:" + BaseApplication.instance.marketId + "\n");
        fw.write("app_token:" + appToken + "\n");
        fw.write("device_token:" + deviceToken + "\n");
        fw.write("user_id:" + userId + "\n");
        fw.write("model:" + Build.MODEL + "\n");
        fw.write("version>release-sdk_int:" + Build.VERSION.RELEASE + " - " + Build.VERSION.SDK_INT + "\n");
        fw.write("brand-device:" + Build.BRAND + " - " + Build.DEVICE + "\n");
        fw.write("board:" + Build.BOARD + "\n");
        fw.write("manufacturer:" + Build.MANUFACTURER + "\n");
        fw.write("hardware:" + Build.HARDWARE + "\n");
        fw.write("fingerprint:" + Build.FINGERPRINT + "\n");
        fw.write("bootloader:" + Build.BOOTLOADER + "\n");
        fw.write("display:" + Build.DISPLAY + "\n");
        fw.write("product:" + Build.PRODUCT + "\n");
        fw.write("device_pad_type:" + DisplayUtils.isTablet() + "\n");

        // write exception into fw
        fw.write(message + '\n');
        fw.write(localizedMessage + '\n');
        for (StackTraceElement element : stackTraceElements) {
            fw.write(element.toString() + '\n');
        }
        fw.flush();
    }

    /**
     * Sends the file as the raw request body and returns true only for a 2xx status.
     */
    private static boolean putFile(String strUrl, File file) throws IOException {
        // put header
        URL url = new URL(strUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setConnectTimeout(30000);
        con.setReadTimeout(30000);
        con.setRequestMethod("PUT");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        boolean result = false;
        BufferedOutputStream bufOS = null;
        BufferedInputStream bufIS = null;
        InputStream in = null;
        try {

            // put request
            bufOS = new BufferedOutputStream(con.getOutputStream());
            bufIS = new BufferedInputStream(new FileInputStream(file));
            int ch;
            // Copies one byte at a time; the buffered streams on both sides keep this from
            // becoming one system call per byte.
            while ((ch = bufIS.read()) != -1) {
                bufOS.write(ch);
            }
            bufOS.flush();

            // get response
            in = con.getInputStream();
            String responseCode = String.valueOf(con.getResponseCode());
            // Matching the text against "2" accepts any code from 200 to 299.
            result = responseCode.startsWith("2");

        } catch (Exception e) {
            // upload failed, result stays false
        } finally {
            // An IOException thrown while closing is not caught here and reaches the caller,
            // unlike errors raised inside the try.
            if (bufOS != null)
                bufOS.close();
            if (bufIS != null)
                bufIS.close();
            if (in != null)
                in.close();
            if (con != null)
                con.disconnect();
        }
        return result;
    }

    public static boolean saveCrashLog(Throwable ex) {
        // Passes an empty thread label, so the written message begins with "(-.-)".
        return writeCrashLog(ex, "");
    }

    /**
     * Returns false only for a null throwable. It returns true even when there is no external
     * storage or the write fails, so the result does not mean a file exists.
     */
    private static boolean writeCrashLog(Throwable e, String crashThread) {

        if (e == null) {
            return false;
        }

        e.printStackTrace();

        StackTraceElement[] stackTraceElements = e.getStackTrace();

        String message = crashThread + "(-.-)" + e.getMessage();
        String localizedMessage = e.getLocalizedMessage();
        if (BookFileHelper.hasExternalStorage()) {
            // The MD5 of a random UUID gives every crash its own file name, so earlier logs are
            // never overwritten.
            String fileName = CacheKeyUtils.md5(UUID.randomUUID().toString()) + ".slog";
            File dir = BookFileHelper.getCrashLogDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File crashFile = new File(dir, fileName);
            FileWriter fw = null;
            try {
                fw = new FileWriter(crashFile);
                writeCrashHeader(stackTraceElements, message, localizedMessage, fw);
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        return true;
    }


    /**
     * The returned count comes only from the book root. The temp directory is deleted too, but its
     * count is dropped, and the book root is recreated empty.
     */
    public static int cleanCache() {
        File oldDir = BookFileHelper.getBookRootDir();
        HlsCache.clearAll();
        final int count = BookFileHelper.deleteAndCount(oldDir);
        BookFileHelper.deleteAndCount(BookFileHelper.getTempDir());
        oldDir.mkdirs();
        return count;
    }


    public static void deleteBookDir(int bid) {
        File dir = new File(BookFileHelper.getBookRootDir().getAbsolutePath(), String.valueOf(bid));
        if (dir.exists()) {
            // Renaming first, for example bid 42 to "42_delete" followed by the current
            // milliseconds, frees the original path at once, so a new download for that bid does
            // not collide with the deletion.
            File dd = new File(dir.getAbsolutePath() + "_delete" + System.currentTimeMillis());
            dir.renameTo(dd);
            BookFileHelper.deleteFile(dd);
        }
    }

    /**
     * Unlike zipPartialDir, this zips every top-level entry and then deletes dir itself.
     */
    public static void zipAndDeleteDir(File dir, File zipFile, String pwd) throws ZipException {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            ArrayList<File> fs = new ArrayList<>();
            if (files != null) {
                Collections.addAll(fs, files);
                if (!fs.isEmpty()) {
                    zipFiles(zipFile, pwd, fs);
                }
            }
            BookFileHelper.deleteFile(dir);
        } else
            dir.delete();
    }

    public static void writeStringToFile(String str, File file) throws IOException {
        BufferedWriter writer = null;
        try {
            // FileWriter opens without append, so any existing content is replaced; it writes in
            // the platform default charset.
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(str);
            writer.flush();
        } finally {
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Uses the same rename-then-delete pattern as deleteBookDir. The log directory is recreated
     * only if it existed before.
     */
    public static void recreateDir() {
        File dir = BookFileHelper.getLogDir();
        if (dir.exists()) {
            File dd = new File(dir.getAbsolutePath() + "_delete" + System.currentTimeMillis());
            dir.renameTo(dd);
            BookFileHelper.deleteFile(dd);
            dir.mkdirs();
        }
    }

    public static void deleteCdhhFiles(int bid) {
        File rootDir = new File(BookFileHelper.getBookRootDir().getAbsolutePath(), String.valueOf(bid));
        if (rootDir.exists()) {
            // Only ".cdhh" files directly inside the book directory are removed.
            File[] array = rootDir.listFiles((pathname -> pathname.getName().endsWith(".cdhh")));
            if (array != null) {
                for (File file : array) {
                    file.delete();
                }
            }
        }
    }

    public static void initStorageDirs() {
        // Calls each directory getter in turn. If one throws, the later getters are skipped, the
        // error is logged and a long toast is shown.
        try {
            BookFileHelper.getBookRootDir();
            BookFileHelper.getLogDir();
            BookFileHelper.getPrivacyDir();
            BookFileHelper.getWebDataDir();
            BookFileHelper.getCrashLogDir();
            BookFileHelper.getMpdDir();
        } catch (Exception e) {
            ErrorLogger.log(e);
            Toast.makeText(BaseApplication.instance, cn.syvevik.app.R.string.storage_dir_fail, Toast.LENGTH_LONG).show();
        }
    }
}
