package com.bravano.vvportal.bookset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.server.ContentServer;
import com.google.common.util.concurrent.MoreExecutors;

import net.lingala.zip4j.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CacheFilesTest {

    private final ContentServer server = new ContentServer();

    public CacheFilesTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void crashLogIsZippedWithPasswordAndUploaded() throws Exception {
        // 崩溃日志只写在外部存储
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(CacheFiles.saveCrashLog(new IllegalStateException("boom")));
        File crashDir = BookFileHelper.getCrashLogDir();
        assertEquals(1, crashDir.listFiles().length);

        File logDir = BookFileHelper.getLogDir();
        File zip = new File(logDir, "android_1.zip");
        CacheFiles.zipAndDeleteDir(crashDir, zip, "pw123");
        assertFalse(crashDir.exists());
        File pwd = new File(logDir, "android_1.log");
        CacheFiles.writeStringToFile("pw123", pwd);
        File orphan = new File(logDir, "android_2.log");
        CacheFiles.writeStringToFile("x", orphan);
        HashMap<String, File> infos = new HashMap<>();
        infos.put(pwd.getName(), zip);

        CacheFiles.uploadLogFiles(server.url() + "/log/upload", infos, new ArrayList<>(Arrays.asList(pwd, orphan)));

        assertEquals(1, server.uploads.size());
        Map<String, String> upload = server.uploads.get(0);
        assertEquals("pw123", upload.get("zippwd"));
        File received = File.createTempFile("received", ".zip");
        try (FileOutputStream out = new FileOutputStream(received)) {
            out.write(upload.get("zipfile").getBytes(StandardCharsets.ISO_8859_1));
        }
        File unzipped = Files.createTempDirectory("unzipped").toFile();
        new ZipFile(received, "pw123".toCharArray()).extractAll(unzipped.getPath());
        String log = new String(Files.readAllBytes(unzipped.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("app_name:微微书院"));
        assertTrue(log.contains("boom"));
        // 上传过的改名为 android_post_，没有压缩包的日志删掉
        assertTrue(new File(logDir, "android_post_1.zip").exists());
        assertTrue(new File(logDir, "android_post_1.log").exists());
        assertFalse(orphan.exists());
    }

    @Test
    public void anUncaughtExceptionLeavesACrashLog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        File log = BookFileHelper.getCrashLogDir().listFiles()[0];
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("crash"));
    }

    @Test
    public void cleanCacheEmptiesTheBookFolders() throws Exception {
        CacheFiles.writeStringToFile("page", BookFileHelper.getBookFile(9001, "p1"));
        CacheFiles.writeStringToFile("page", BookFileHelper.getBookFile(9002, "p1"));
        assertEquals(2, CacheFiles.cleanCache());
        assertTrue(BookFileHelper.getBookRootDir().exists());
        assertEquals(0, BookFileHelper.getBookRootDir().listFiles().length);
    }

    // 没有音频目录的书：删音频时不出错
    @Test
    public void deletingAudioOfABookWithoutAudioIsQuiet() {
        BaseApplication.instance.executor = MoreExecutors.newDirectExecutorService();
        CacheFiles.deleteAudioFiles(9003);
    }
}
