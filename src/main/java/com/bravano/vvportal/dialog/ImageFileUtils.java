/*
 * Loads, caches and stores book page images, many of them kept encrypted on disk and decrypted
 * through StsFSCNativeClass native calls. Decoding takes two passes: a bounds-only pass fills the
 * options' outWidth and outHeight, calculateInSampleSize turns these into a power-of-two sample
 * size, and a second pass decodes RGB_565 pixels at that size. Decrypted copies go either beside
 * the source with a ".decode" suffix or into a directory under the source's file name, and later
 * calls reuse any copy already there. The synchronized static methods share one class-wide lock,
 * so their decodes and encrypted saves run one at a time.
 */
package com.bravano.vvportal.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.syvevik.awBs2e4.R;

import com.SafetyFile.S_FileInfo;
import com.SafetyFile.StsFSCNativeClass;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.logs.ErrorLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class ImageFileUtils {

    /**
     * Decodes a fresh bitmap from resources on every call; nothing is cached.
     */
    public static synchronized Bitmap getBlankPageBitmap() {
        return BitmapFactory.decodeResource(BaseApplication.instance.getResources(), R.mipmap.viewer_bg_blank_page);
    }

    public static synchronized Bitmap getBlankThumbnailBitmap() {
        return BitmapFactory.decodeResource(BaseApplication.instance.getResources(), R.mipmap.viewer_bg_blank_thumbnail_page);
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, stay above half the
     * target, so the result never shrinks the image below the target. Example: 4000x3000 to
     * 1000x750 gives halves 2000 and 1500 against 500 and 375; at 2 they are 1000 and 750, at 4
     * they are 500 and 375, which is not above, so 4 is returned. A target of zero or less, or an
     * image already within it, returns 1.
     */
    public static int calculateInSampleSize(int width, int height, int toWidth, int toHeight) {
        int sampleSize = 1;

        if (toWidth > 0 && toHeight > 0 && (height > toHeight || width > toWidth)) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / sampleSize) > (toHeight / 2)
                    && (halfWidth / sampleSize) > (toWidth / 2)) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Returns null when the file is missing; the first decodeFile only sets outWidth and outHeight
     * and its bitmap is discarded.
     */
    public static synchronized Bitmap decodeSampledFile(String path, int toWidth, int toHeight) {
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, toWidth, toHeight);
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    /**
     * Decrypts the whole file into memory on each call and decodes the buffer, using the caller's
     * options when given so a bounds-only option set yields just the sizes.
     */
    private static synchronized Bitmap decodeEncryptedFile(String bookKey, BitmapFactory.Options options, File file) {
        Bitmap bitmap;
        S_FileInfo fileInfo = StsFSCNativeClass.SimpleDeCrypt(file.getAbsolutePath(), bookKey, 100, 0, true, true);
        byte[] imageData = fileInfo.fileInfo;
        int imageLength = (int) fileInfo.fileLen;

        if (options != null) {
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageLength, options);
        } else {
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageLength);
        }
        return bitmap;
    }

    /**
     * The bounds pass decrypts the full file too, so each call runs the native decrypt twice.
     */
    public static synchronized Bitmap decodeEncryptedSampledFile(String path, String bookKey, int toWidth, int toHeight) {
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // first pass only reads the image bounds
            options.inJustDecodeBounds = true;
            decodeEncryptedFile(bookKey, options, file);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, toWidth, toHeight);
            bitmap = decodeEncryptedFile(bookKey, options, file);
        }
        return bitmap;
    }

    /**
     * Returns a File under dir named like the last path segment, or null when path is empty or its
     * only slash is at position 0. An existing copy is reused without decrypting again; if the
     * encrypted source is missing, the returned File may not exist.
     */
    public static File decryptFileToDir(File dir, String path, String bookKey) {
        File file = null;
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf("/");
            if (index > 0) {
                file = new File(dir, path.substring(index));
                if (!file.exists()) {
                    File encryptedFile = new File(path);
                    if (encryptedFile.exists()) {
                        StsFSCNativeClass.SimpleDeCryptByBigFile(path, file.getAbsolutePath(), bookKey, 0, 0, true, true);
                    }
                }
            }
        }
        return file;
    }

    /**
     * Unlike decryptFileToDir, returns null when neither the cached copy nor the encrypted source
     * exists, so a non-null result names a file already present or just decrypted.
     */
    public static String getDecryptedCachePath(int bookId, String path, String bookKey) {
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf("/");
            if (index > 0) {
                File f = new File(BookFileHelper.getBookCacheDir(bookId), path.substring(index));
                if (f.exists()) {
                    return f.getAbsolutePath();
                } else {
                    File encryptedFile = new File(path);
                    if (encryptedFile.exists()) {
                        StsFSCNativeClass.SimpleDeCryptByBigFile(path, f.getAbsolutePath(), bookKey, 0, 0, true, true);
                        return f.getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Follows the first listed child at each level and returns the directory whose first child is
     * a file; an empty directory or a plain file is returned as given.
     */
    private static File findFirstLeafFile(File file) {
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            File firstChild = null;
            if (childFiles.length > 0) {
                firstChild = childFiles[0];
                if (firstChild.isFile()) {
                    return file;
                } else {
                    return findFirstLeafFile(firstChild);
                }
            }
        }
        return file;
    }

    public static String getFirstLeafPath(File file) {
        File f = findFirstLeafFile(file);
        return f.getAbsolutePath();
    }

    /**
     * Copies byte by byte through the buffered stream and closes only the output; the caller keeps
     * ownership of in and must close it.
     */
    public static boolean copyStreamToFile(BufferedInputStream in, String path) {
        File file = new File(path);
        BookFileHelper.prepareFile(file);
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));

            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }

            out.flush();
            return true;
        } catch (IOException e) {
            ErrorLogger.log(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The temp file is a dot-prefixed sibling of path, so the JPEG at quality 70 is written and
     * encrypted there before being renamed over the target.
     */
    public static synchronized boolean saveEncryptedBitmap(String path, Bitmap bmp, String bookKey) {
        String tempPath = new File(new File(path).getParentFile(), "." + new File(path).getName()).getPath();
        File tempFile = new File(tempPath);
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            fos = new FileOutputStream(tempFile);
            baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            // The bitmap is recycled whether or not the write succeeded, so callers must not use
            // bmp after this call.
            bmp.recycle();
        }

        // encrypt the temp file, then move it to the target path
        StsFSCNativeClass.SimpleEnCrypt(tempPath, bookKey, 100, 0, true, true);
        // The result is that of the rename alone; a failed rename leaves the encrypted temp file
        // in place.
        return tempFile.renameTo(new File(path));
    }

    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns an empty string when the file cannot be opened, is empty, or starts with a byte not
     * listed below.
     */
    public static String getImageMimeType(String path) {
        String type = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            byte[] bytes = new byte[1];
            // the format is told by the first byte of the file
            if (fis.read(bytes) != -1) {
                int headSign = bytes[0] & 0xFF;
                switch (headSign) {
                    case 71:
                        type = "image/gif";
                        break;
                    case 77:
                    case 73:
                        type = "image/tiff";
                        break;
                    case 137:
                        type = "image/png";
                        break;
                    case 255:
                        type = "image/jpeg";
                        break;
                }
            }
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    /**
     * Decrypts path into a sibling named path plus ".decode" and reuses that copy when it exists;
     * returns null for an empty path or a missing source.
     */
    public static File getDecodedFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            String decodePath = path + ".decode";
            File file = new File(path);
            if (file.exists()) {
                file = new File(decodePath);
                if (!file.exists()) {
                    String bookKey = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
                    StsFSCNativeClass.SimpleDeCryptByBigFile(path, file.getAbsolutePath(), bookKey, 0, 0, true, true);
                }
                return file;
            }
        }
        return null;
    }

    /**
     * A missing file yields an empty string; every line, the last included, is followed by '\n',
     * and read errors are printed and rethrown after the reader is closed.
     */
    public static String readFileAsString(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            if (file.exists()) {
                reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return sb.toString();
    }
}
