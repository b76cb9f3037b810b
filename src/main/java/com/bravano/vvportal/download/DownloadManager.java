package com.bravano.vvportal.download;

import android.database.Cursor;
import android.net.Uri;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.CacheFiles;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.dao.book.BookSync;
import com.bravano.vvportal.database.dao.media.MediaSync;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.dialog.ImageFileUtils;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.player.MediaItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载队列：一个下载线程依次下载图书的媒体文件（按页阅读的书为页面文件）到图书目录，
 * 状态与进度写进媒体库并经 DownloadHelper 广播
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    // 排队中或下载中的任务，按图书 id
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public boolean hasTask(int bookId) {
        return tasks.containsKey(bookId);
    }

    public void startBookTask(DbConnection db, DatabaseSession session, int bookId) {
        enqueue(session, new Task(bookId, -1, BaseApplication.instance.getCurrentUser().id, true, false), false);
    }

    // isBookTask：按整本书报告状态；notifyMedia：按媒体报告状态；canIOBlock：在调用线程里直接下载
    public void startMediaTask(DbConnection db, DatabaseSession session, int bookId, int mediaId, int userId, boolean isBookTask, boolean notifyMedia, boolean canIOBlock) {
        enqueue(session, new Task(bookId, mediaId, userId, isBookTask, notifyMedia), canIOBlock);
    }

    // 系列带来的图书先存下媒体列表再排队
    public void queueSeriesTask(DbConnection db, DatabaseSession session, ArrayList<BookItem> books) {
        MediaSync.syncBooks(session, books);
        startSeriesTask(db, session, books, BaseApplication.instance.getCurrentUser().id);
    }

    public void startSeriesTask(DbConnection db, DatabaseSession session, ArrayList<BookItem> books, int userId) {
        for (BookItem book : books) {
            enqueue(session, new Task(book.id, -1, userId, true, false), false);
        }
    }

    // 上次没下完的（下载中、等待）重新排队
    public void restoreDownloads(DatabaseSession session, boolean canIOBlock) {
        Cursor cursor = session.query("book_download", new String[]{"book_id", "user_id"}, "status IN (1, 4)", null, null, null, null);
        List<Task> unfinished = new ArrayList<>();
        while (cursor.moveToNext()) {
            unfinished.add(new Task(cursor.getInt(0), -1, cursor.getInt(1), true, false));
        }
        session.closeCursor(cursor);
        for (Task task : unfinished) {
            enqueue(session, task, canIOBlock);
        }
    }

    public void stopTask(int bookId) {
        Task task = tasks.remove(bookId);
        if (task != null) {
            task.stopped = true;
            DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
            try {
                task.report(session, 2);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
            }
        }
    }

    // 停止下载，删掉文件与下载记录
    public void cancelTask(DbConnection db, DatabaseSession session, int bookId) {
        Task task = tasks.remove(bookId);
        if (task != null) {
            task.stopped = true;
        }
        CacheFiles.deleteBookDir(bookId);
        DownloadHelper.removeBook(session, bookId, BaseApplication.instance.getCurrentUser().id);
    }

    private void enqueue(DatabaseSession session, Task task, boolean canIOBlock) {
        if (tasks.putIfAbsent(task.bookId, task) != null) {
            return;
        }
        task.report(session, 4);
        if (canIOBlock) {
            task.run(session);
        } else {
            worker.execute(() -> {
                DatabaseSession own = DbConnectionManager.getInstance().openDatabase();
                try {
                    task.run(own);
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                }
            });
        }
    }

    private class Task {
        final int bookId;
        final int mediaId;
        final int userId;
        final boolean isBookTask;
        final boolean notifyMedia;
        volatile boolean stopped;
        int progress = -1;

        Task(int bookId, int mediaId, int userId, boolean isBookTask, boolean notifyMedia) {
            this.bookId = bookId;
            this.mediaId = mediaId;
            this.userId = userId;
            this.isBookTask = isBookTask;
            this.notifyMedia = notifyMedia;
        }

        // 状态 1 开始、2 停止、3 完成、4 等待、5 出错
        void report(DatabaseSession session, int status) {
            if (notifyMedia) {
                DownloadHelper.onMediaStatusChanged(session, status, bookId, mediaId);
            }
            if (!isBookTask) {
                return;
            }
            int current = BookSync.getInstance().getBookStatus(session, bookId, userId);
            switch (status) {
                case 1:
                    DownloadHelper.onBookDownloadStart(session, current, bookId, userId);
                    break;
                case 2:
                    DownloadHelper.onBookDownloadStop(session, bookId, userId);
                    break;
                case 3:
                    DownloadHelper.onBookDownloadFinished(session, bookId, userId);
                    break;
                case 4:
                    DownloadHelper.onBookDownloadWait(session, current, bookId, userId);
                    break;
                case 5:
                    BookSync.getInstance().updateBookStatus(session, bookId, userId, 2);
                    DownloadHelper.onBookDownloadError(bookId);
                    break;
            }
        }

        void run(DatabaseSession session) {
            if (stopped) {
                return;
            }
            try {
                report(session, 1);
                List<MediaItem> items = new ArrayList<>();
                for (MediaItem item : MediaSync.getMediaItems(session, bookId, 0, false)) {
                    // 没有下载地址的（书页链接的媒体）不算：它们随 book.json 的链接文件下载，书仍按页阅读的书下载
                    if ((mediaId < 0 || item.itemId == mediaId) && !item.isStandalone()) {
                        items.add(item);
                    }
                }
                // 按页阅读的书没有媒体资源：下载它的 book.json、页面文件、缩略图和链接用到的文件
                List<String> pageFiles = items.isEmpty() && mediaId < 0 ? pageFileNames(session) : new ArrayList<>();
                if (items.isEmpty() && pageFiles.isEmpty()) {
                    throw new IOException("book " + bookId + " has no media " + mediaId);
                }
                int count = items.size() + pageFiles.size();
                for (int i = 0; i < items.size() && !stopped; i++) {
                    download(session, items.get(i).code, Uri.parse(items.get(i).code).getLastPathSegment(), i, count);
                    BookSync.getInstance().updateMediaStatus(session, 3, bookId, items.get(i).itemId);
                }
                for (int i = 0; i < pageFiles.size() && !stopped; i++) {
                    download(session, BaseApplication.instance.appConfig.baseUrl + "/" + bookId + "/" + pageFiles.get(i), pageFiles.get(i), items.size() + i, items.size() + pageFiles.size());
                    if (i == 0 && !stopped) addLinkFiles(pageFiles);
                }
                if (!stopped && tasks.remove(bookId, this)) {
                    report(session, 3);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                if (tasks.remove(bookId, this)) {
                    report(session, 5);
                }
            }
        }

        // 页面文件名（与阅读页读的相同：由图书的密码和页码得出）
        private List<String> pageFileNames(DatabaseSession session) {
            List<String> names = new ArrayList<>();
            BookItem book;
            try {
                book = ContentDao.getInstance().loadBookById(BookDbManager.getInstance().openDatabase(), session, bookId);
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
            if (book == null || book.page <= 0) return names;
            String password = DemoTool.socialESona(new String[]{String.valueOf(book.id), book.identifier});
            for (int page = 1; page <= book.page; page++) {
                names.add(BookFileHelper.getPageFile(bookId, page, password).getName());
                names.add("thumb/" + page + ".jpg");
            }
            names.add(0, "book.json");
            return names;
        }

        // 下好的 book.json 里各链接用到的文件（content、local、media、action_media），同名的只下一次
        private void addLinkFiles(List<String> files) throws IOException, JSONException {
            JSONArray links = new JSONObject(ImageFileUtils.readFileAsString(BookFileHelper.getBookFile(bookId, "book.json"))).optJSONArray("links");
            for (int i = 0; links != null && i < links.length(); i++) {
                for (String key : new String[]{"content", "local", "media", "action_media"}) {
                    String name = links.getJSONObject(i).optString(key);
                    if (!name.isEmpty() && !files.contains(name)) files.add(name);
                }
            }
        }

        // 先写到 .part，下完改名
        private void download(DatabaseSession session, String url, String name, int index, int count) throws IOException {
            File file = BookFileHelper.getBookFile(bookId, name);
            File part = new File(file.getPath() + ".part");
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
                }
                long total = conn.getContentLengthLong();
                long done = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while (!stopped && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            onProgress(session, (int) ((index * 100 + done * 100 / total) / count));
                        }
                    }
                }
            } finally {
                conn.disconnect();
            }
            if (stopped) {
                part.delete();
            } else if (!part.renameTo(file)) {
                throw new IOException("cannot rename " + part);
            }
        }

        private void onProgress(DatabaseSession session, int percent) {
            if (isBookTask && percent != progress) {
                progress = percent;
                DownloadHelper.onBookDownloadProgress(session, BookSync.getInstance().getBookStatus(session, bookId, userId), bookId, userId, percent);
            }
        }
    }
}
