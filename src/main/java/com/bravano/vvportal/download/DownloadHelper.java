/*
 * Connects the app's download requests to the DownloadManager singleton, and turns the status
 * reports that come back into database writes through BookSync, local broadcasts and EventBus
 * events. The public request methods queue work on the application executor. Most of them open a
 * DbConnection from BookDbManager and a DatabaseSession from DbConnectionManager, hand both to
 * DownloadManager, and close both in a finally block. downloadBook, downloadBookItemAsync and
 * startDownload also hold the DownloadManager singleton's monitor, so only one of them runs at a
 * time. The on* callbacks and lesson helpers run on the caller's thread and use a DatabaseSession
 * the caller already opened; they never open or close one themselves.
 */
package com.bravano.vvportal.download;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.syvevik.portal.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastUtils;
import com.bravano.vvportal.course.data.local.bean.LessonDownloadInfo;
import com.bravano.vvportal.course.data.local.bean.VideoProgressInfo;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.database.dao.book.BookSync;
import com.bravano.vvportal.download.event.DownloadProgressEvent;
import com.bravano.vvportal.download.event.DownloadStatusEvent;
import com.bravano.vvportal.download.store.DownloadStore;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.DownloadRequest;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.loading.event.LoadingProgressEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.bookset.BookSetUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Every member is static and the class keeps no fields, so all shared state lives in the
 * DownloadManager singleton and the two database managers.
 */
public class DownloadHelper {

    /**
     * Always passes canIOBlock=false to the restore; call resumeDownloadsAsync(true) for the other
     * mode. Returns at once, because the restore runs on the executor.
     */
    public static void resumeAllDownloads() {
        resumeDownloadsAsync(false);
    }

    public static void requestDownload(DownloadRequest downloadRequest) {
        // The network check happens only here, on the caller's thread; code that calls
        // downloadBook directly skips both the check and the toast.
        if (ApiRequests.isNetworkAvailable()) {
            downloadBook(downloadRequest.book);
        } else {
            // Toast.makeText runs on the calling thread, so requestDownload has to be called from
            // a thread with a Looper, normally the main thread.
            Toast.makeText(BaseApplication.instance, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    public static void downloadBook(BookDetail bookDetail) {
        // Any exception thrown inside the task is logged here and never reaches the caller, which
        // has already returned.
        BaseApplication.instance.executor.execute(() -> {
            try {
                // Holding the singleton's monitor makes this block wait for, and block,
                // downloadBookItemAsync and startDownload. downloadMedia and cancelDownload do not
                // take this lock.
                synchronized (DownloadManager.getInstance()) {
                    // The casts to BookItem and Series depend on the type field matching the
                    // object's class; a mismatch throws ClassCastException, which the outer catch
                    // logs. A type that is neither book nor series does nothing.
                    if (BookSetUtils.isBookType(bookDetail.type))
                        downloadMediaSync(bookDetail.id, ((BookItem) bookDetail).mediaId);
                    else if (BookSetUtils.isSeriesType(bookDetail.type)) {
                        ArrayList<BookItem> bookItems = ((Series) bookDetail).books;

                        // A skipped series or one with no books is dropped without any notice.
                        if (!BookSetUtils.isSeriesSkipped(bookDetail) && !bookItems.isEmpty())
                            downloadSeries(bookItems);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    /**
     * Does the same as the book branch of startDownload, but takes the BookItem directly.
     */
    public static void downloadBookItemAsync(BookItem bookItem) {
        BaseApplication.instance.executor.execute(() -> {
            synchronized (DownloadManager.getInstance()) {
                // Each openDatabase call is matched by one closeDatabase call in the finally block
                // below, so the managers' open counts stay balanced even when the download throws.
                DbConnection dbConnection = BookDbManager.getInstance().openDatabase();
                DatabaseSession databaseSession = DbConnectionManager.getInstance().openDatabase();
                try {
                    downloadBookItem(dbConnection, databaseSession, bookItem);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } finally {
                    BookDbManager.getInstance().closeDatabase();
                    DbConnectionManager.getInstance().closeDatabase();
                }
            }
        });
    }

    public static void startDownload(DownloadRequest downloadRequest) {
        BaseApplication.instance.executor.execute(() -> {
            synchronized (DownloadManager.getInstance()) {
                DbConnection dbConnection = BookDbManager.getInstance().openDatabase();
                DatabaseSession databaseSession = DbConnectionManager.getInstance().openDatabase();
                try {
                    // Anything that isBookRequest rejects is treated as a Series. Unlike
                    // downloadBook, there is no isSeriesSkipped check on this path.
                    if (BookSetUtils.isBookRequest(downloadRequest)) {
                        downloadBookItem(dbConnection, databaseSession, (BookItem) downloadRequest.book);
                    } else {
                        ArrayList<BookItem> bookItems = ((Series) downloadRequest.book).books;

                        if (!bookItems.isEmpty())
                            downloadSeriesBooks(dbConnection, databaseSession, bookItems);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } finally {
                    BookDbManager.getInstance().closeDatabase();
                    DbConnectionManager.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * Takes no lock on DownloadManager, so it can run at the same time as the synchronized request
     * methods. It passes the flags (false, true, canIOBlock), while downloadMediaSync passes
     * (true, false, false). Without a current user nothing starts.
     */
    public static void downloadMedia(final int bookID, final int mediaID, final boolean canIOBlock) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = BookDbManager.getInstance().openDatabase();
            DatabaseSession databaseSession = DbConnectionManager.getInstance().openDatabase();
            try {
                if (BaseApplication.instance.getCurrentUser() != null) {
                    DownloadManager.getInstance().startMediaTask(dbConnection, databaseSession, bookID, mediaID, BaseApplication.instance.getCurrentUser().id, false, true, canIOBlock);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Runs on the caller's thread and relies on downloadBook already holding the DownloadManager
     * lock. It opens DbConnectionManager before BookDbManager and closes them in that same order.
     * Exceptions are not caught here, so they travel to downloadBook's catch.
     */
    private static void downloadMediaSync(final int bookID, final int mediaID) {
        DatabaseSession databaseSession = DbConnectionManager.getInstance().openDatabase();
        DbConnection dbConnection = BookDbManager.getInstance().openDatabase();
        try {
            if (BaseApplication.instance.getCurrentUser() != null) {
                DownloadManager.getInstance().startMediaTask(dbConnection, databaseSession, bookID, mediaID, BaseApplication.instance.getCurrentUser().id, true, false, false);
            }
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            BookDbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Runs inside downloadBook's lock, using handles it opens itself.
     */
    private static void downloadSeries(ArrayList<BookItem> bookItems) {
        DbConnection dbConnection = BookDbManager.getInstance().openDatabase();
        DatabaseSession databaseSession = DbConnectionManager.getInstance().openDatabase();
        try {
            if (BaseApplication.instance.getCurrentUser() != null) {
                DownloadManager downloadManager = DownloadManager.getInstance();
                try {
                    // Tries to queue the whole series first. On any exception it logs the error
                    // and falls back to startSeriesTask with the current user's id. If the
                    // fallback also throws, the exception goes to downloadBook's catch, and the
                    // finally block still closes both handles.
                    downloadManager.queueSeriesTask(dbConnection, databaseSession, bookItems);
                } catch (Exception e) {
                    ErrorLogger.log(e);

                    downloadManager.startSeriesTask(dbConnection, databaseSession, bookItems, BaseApplication.instance.getCurrentUser().id);
                }
            }
        } finally {
            BookDbManager.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void downloadBookItem(DbConnection dbConnection, DatabaseSession databaseSession, BookItem bookItem) {
        // Passes only the book id: there is no current-user check here, unlike the series paths.
        DownloadManager.getInstance().startBookTask(dbConnection, databaseSession, bookItem.id);
    }

    private static void downloadSeriesBooks(DbConnection dbConnection, DatabaseSession databaseSession, ArrayList<BookItem> bookItems) {
        if (BaseApplication.instance.getCurrentUser() != null) {
            DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.startSeriesTask(dbConnection, databaseSession, bookItems, BaseApplication.instance.getCurrentUser().id);
        }
    }

    /**
     * Waits 500 ms before acting. An interrupt is logged and the task carries on anyway. Only the
     * DatabaseSession is opened, because onBookDownloadStop needs nothing else.
     */
    public static void stopUnfinishedDownloads(final ArrayList<BookItem> bookItems, final int userId) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                ErrorLogger.log(e);
            }

            DatabaseSession databaseSession = DbConnectionManager.getInstance().openDatabase();
            try {
                // downloadStatus is read from the in-memory BookItem when the task runs, not from
                // the database. One exception stops the loop, so the remaining items keep their
                // state.
                for (BookItem bookItem : bookItems) {
                    // only books that are downloading or waiting get stopped
                    if (bookItem.downloadStatus == 1 || bookItem.downloadStatus == 4) {
                        onBookDownloadStop(databaseSession, bookItem.id, userId);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    public static void stopDownload(final int bookID) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                // Uses no database handles and no lock. A failure is printed to the standard error
                // stream rather than sent to ErrorLogger.
                DownloadManager.getInstance().stopTask(bookID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void cancelDownload(final int bookID) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = BookDbManager.getInstance().openDatabase();
            DatabaseSession databaseSession = DbConnectionManager.getInstance().openDatabase();
            try {
                // The task opens both handles itself and closes them in finally, like the other
                // entry points, but takes no DownloadManager lock.
                DownloadManager.getInstance().cancelTask(dbConnection, databaseSession, bookID);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    // 书架上的一项不再下载（移除、不再拥有、售卖方式变化）：停掉它的下载任务
    public static void stopDownloads(DownloadRequest request) {
        // Each id that DownloadStore.getBookIds yields becomes its own executor task, so the stops
        // can finish in any order.
        for (int bookId : DownloadStore.getBookIds(request)) {
            stopDownload(bookId);
        }
    }

    // 课程内容在服务器上更新了：课时的下载记录作废
    public static void invalidate(DatabaseSession databaseSession, int courseID) {
        // Runs on the caller's thread with the caller's session; it does not stop a download that
        // is already running.
        BookSync.getInstance().resetCourse(databaseSession, courseID);
    }

    public static void resumeDownloadsAsync(final boolean canIOBlock) {
        BaseApplication.instance.executor.execute(() -> {
            DatabaseSession databaseSession = DbConnectionManager.getInstance().openDatabase();
            try {
                // Restores with a session owned by this task and closed in finally;
                // resumeDownloads below is the variant that reuses a caller's session.
                DownloadManager.getInstance().restoreDownloads(databaseSession, canIOBlock);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }


    public static void resumeDownloads(DatabaseSession databaseSession, boolean canIOBlock) {
        // Runs on the caller's thread and leaves opening and closing the session to the caller.
        DownloadManager.getInstance().restoreDownloads(databaseSession, canIOBlock);
    }

    public static void sendVideoProgress(VideoProgressInfo videoProgressInfo, float progress) {
        // Uses the same action as onLessonDownloadProgress, but with KEY_BOOK_ID, KEY_MEDIA_ID and
        // a float progress instead of course and lesson keys, so receivers must tell the two apart
        // by their extras.
        Intent intent = new Intent("lesson_download_update_progress");
        intent.putExtra("KEY_BOOK_ID", videoProgressInfo.bookId);
        intent.putExtra("KEY_MEDIA_ID", videoProgressInfo.mediaId);
        intent.putExtra("KEY_SINGLE_VIDEO_PROGRESS", progress);

        BroadcastUtils.sendLocalBroadcast(intent);
    }

    /**
     * param is sent under KEY_DOWNLOAD_ID (a book id at every call site here), and value under
     * KEY_DOWNLOAD_PROGRESS, which is 0 for everything except progress updates.
     */
    private static void sendDownloadBroadcast(String action, int param, int value) {
        Intent intent = new Intent(action);
        intent.putExtra("KEY_DOWNLOAD_ID", param);
        intent.putExtra("KEY_DOWNLOAD_PROGRESS", value);

        BroadcastUtils.sendLocalBroadcast(intent);
    }

    public static void onMediaStatusChanged(DatabaseSession databaseSession, int status, int bookID, int mediaID) {
        // The database write happens first, for every status, including values the switch below
        // does not list.
        BookSync.getInstance().updateMediaStatus(databaseSession, status, bookID, mediaID);

        // A status with no case in the switch leaves action empty, so the row is updated but no
        // broadcast is sent.
        String action = "";

        switch (status) {
            case 1:
                action = "lesson_download_start";
                break;

            case 2:
                action = "lesson_download_stop";
                break;

            case 5:
                action = "lesson_download_error";
                break;

            case 4:
                action = "lesson_download_wait";
                break;

            case 3:
                // a finished media only posts an event, no broadcast
                EventBus.getDefault().post(new DownloadProgressEvent(bookID, mediaID, -1, true));
                return;
        }

        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            intent.putExtra("KEY_BOOK_ID", bookID);
            intent.putExtra("KEY_MEDIA_ID", mediaID);
            BroadcastUtils.sendLocalBroadcast(intent);
        }
    }

    public static void postTaskLoadingProgress(int bookID, int progress) {
        // Caps values above 100 only: 150 becomes 100, while a negative value passes through
        // unchanged. The first event argument is 1 here and 0 in the preload variant.
        progress = progress > 100 ? 100 : progress;
        EventBus.getDefault().post(new LoadingProgressEvent(1, bookID, progress));
    }

    public static void postPreloadLoadingProgress(int bookID, int progress) {
        progress = progress > 100 ? 100 : progress;
        EventBus.getDefault().post(new LoadingProgressEvent(0, bookID, progress));
    }

    public static void setCourseLessonsWaiting(DatabaseSession databaseSession, int courseID) {
        // Writes status 4, the value onMediaStatusChanged maps to the wait action, for the
        // course's lessons. No broadcast or event is sent.
        BookSync.getInstance().updateCourseLessonStatus(databaseSession, 4, courseID, 1);
    }

    public static void onBookDownloadStart(DatabaseSession databaseSession, int status, int bookID, int userID) {
        // Ignores the call when DownloadManager no longer has a task for the book, or when the
        // reported status is 3 (finished), so a late start report cannot overwrite a stopped or
        // finished book. The event code 1 used here is separate from the database status codes.
        if (DownloadManager.getInstance().hasTask(bookID) && status != 3) {
            BookSync.getInstance().updateBookStatus(databaseSession, bookID, userID, 1);
            sendDownloadBroadcast("download_start", bookID, 0);
            EventBus.getDefault().post(new DownloadStatusEvent(1, bookID, 0));
        }
    }

    public static void onBookDownloadWait(DatabaseSession databaseSession, int status, int bookID, int userID) {
        // Uses the same guard as onBookDownloadStart, but sends only a broadcast and no EventBus
        // event.
        if (DownloadManager.getInstance().hasTask(bookID) && status != 3) {
            BookSync.getInstance().updateBookStatus(databaseSession, bookID, userID, 4);
            sendDownloadBroadcast("download_wait", bookID, 0);
        }
    }

    public static void onBookDownloadProgress(DatabaseSession databaseSession, int status, int bookID, int userID, int progress) {
        // Checks only for status 3, not hasTask, and stores the progress exactly as given without
        // capping it.
        if (status != 3) {
            BookSync.getInstance().updateBookProgress(databaseSession, bookID, userID, progress);
            sendDownloadBroadcast("download_update_progress", bookID, progress);
            EventBus.getDefault().post(new DownloadStatusEvent(3, bookID, progress));
        }
    }

    public static void onBookDownloadError(int bookID) {
        // Writes nothing to the database. The event code 2 is the same one onBookDownloadStop
        // posts, so EventBus subscribers cannot tell an error from a stop; only the broadcast
        // action differs.
        sendDownloadBroadcast("download_error", bookID, 0);
        EventBus.getDefault().post(new DownloadStatusEvent(2, bookID, 0));
    }

    public static void onBookDownloadFinished(DatabaseSession databaseSession, int bookID, int userID) {
        // Sets status 3 and then progress 100 for the book. No hasTask guard is applied, and the
        // event code is 4.
        BookSync.getInstance().updateBookStatus(databaseSession, bookID, userID, 3);
        BookSync.getInstance().updateBookProgress(databaseSession, bookID, userID, 100);
        sendDownloadBroadcast("download_ok", bookID, 0);
        EventBus.getDefault().post(new DownloadStatusEvent(4, bookID, 0));
    }

    public static void onBookDownloadStop(DatabaseSession databaseSession, int bookID, int userID) {
        // A book that is already downloaded is left alone, so a stop never downgrades a finished
        // book. Otherwise it sets status 2 and clears the stored progress.
        if (!BookSync.getInstance().isBookDownloaded(databaseSession, bookID)) {
            BookSync.getInstance().updateBookStatus(databaseSession, bookID, userID, 2);
            BookSync.getInstance().clearBookProgress(databaseSession, bookID, userID);
            sendDownloadBroadcast("download_stop", bookID, 0);
            EventBus.getDefault().post(new DownloadStatusEvent(2, bookID, 0));
        }
    }

    public static void removeBook(DatabaseSession databaseSession, int bookID, int userID) {
        // Deletes by book id alone; the userID argument is not used.
        BookSync.getInstance().deleteBook(databaseSession, bookID);
    }

    public static void onLessonDownloadFinished(DatabaseSession databaseSession, int courseID, int lessonNo) {
        // Marks the lesson finished at 100 and reports it only through an EventBus event, with no
        // broadcast.
        BookSync.getInstance().updateLessonStatus(databaseSession, 3, courseID, lessonNo);
        BookSync.getInstance().updateLessonProgress(databaseSession, courseID, lessonNo, 100);
        EventBus.getDefault().post(new DownloadProgressEvent(courseID, -1, lessonNo, false));
    }

    public static void onLessonDownloadStart(DatabaseSession databaseSession, int courseID, int lessonNo) {
        // Each lesson callback writes the lesson status (1 start, 2 stop, 4 wait, 5 error), then
        // broadcasts with course and lesson keys.
        BookSync.getInstance().updateLessonStatus(databaseSession, 1, courseID, lessonNo);

        Intent intent = new Intent("lesson_download_start");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseID);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonNo);

        BroadcastUtils.sendLocalBroadcast(intent);
    }

    public static void onLessonDownloadStop(DatabaseSession databaseSession, int courseID, int lessonNo) {
        BookSync.getInstance().updateLessonStatus(databaseSession, 2, courseID, lessonNo);

        Intent intent = new Intent("lesson_download_stop");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseID);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonNo);

        BroadcastUtils.sendLocalBroadcast(intent);
    }

    public static void onLessonDownloadWait(DatabaseSession databaseSession, int courseID, int lessonNo) {
        BookSync.getInstance().updateLessonStatus(databaseSession, 4, courseID, lessonNo);

        Intent intent = new Intent("lesson_download_wait");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseID);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonNo);

        BroadcastUtils.sendLocalBroadcast(intent);
    }

    public static void onLessonDownloadError(DatabaseSession databaseSession, int courseID, int lessonNo) {
        BookSync.getInstance().updateLessonStatus(databaseSession, 5, courseID, lessonNo);

        Intent intent = new Intent("lesson_download_error");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseID);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonNo);

        BroadcastUtils.sendLocalBroadcast(intent);
    }

    public static void onLessonDownloadProgress(DatabaseSession databaseSession, int courseID, int lessonNo, int currentLessonProgress) {
        // Stores and broadcasts currentLessonProgress exactly as given, with no cap at 100.
        BookSync.getInstance().updateLessonProgress(databaseSession, courseID, lessonNo, currentLessonProgress);

        Intent intent = new Intent("lesson_download_update_progress");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseID);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonNo);
        intent.putExtra("KEY_PARAM_LESSON_PROGRESS", currentLessonProgress);

        BroadcastUtils.sendLocalBroadcast(intent);
    }

    public static void initLessonProgress(DatabaseSession databaseSession, LessonDownloadInfo lessonDownloadInfo) {
        // Only a progress of exactly 0 is raised to 3; for example 40 stays 40. The in-memory
        // value is set before the database write, so if the write throws, the object still holds 3
        // while the row does not.
        if (lessonDownloadInfo.progress == 0) {
            try {
                lessonDownloadInfo.progress = 3;
                BookSync.getInstance().updateBookProgress(databaseSession, lessonDownloadInfo.bookId, lessonDownloadInfo.userId, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void checkLessonDownloaded(DatabaseSession databaseSession, LessonDownloadInfo lessonDownloadInfo, boolean canIOBlock) {
        // Whether the book counts as present comes only from BookSync's downloaded check, and that
        // result alone picks the branch below.
        boolean isBookExist = BookSync.getInstance().isBookDownloaded(databaseSession, lessonDownloadInfo.bookId);

        updateLessonDownloadState(databaseSession, lessonDownloadInfo, canIOBlock, isBookExist);
    }

    private static void updateLessonDownloadState(DatabaseSession databaseSession, LessonDownloadInfo lessonDownloadInfo, boolean canIOBlock, boolean isBookExist) {
        // Present: the info is set to status 3 and progress 100, then the finish callback writes
        // and announces it. Absent: the book is marked stopped only when canIOBlock is true;
        // otherwise nothing changes.
        if (isBookExist) {
            lessonDownloadInfo.status = 3;
            lessonDownloadInfo.progress = 100;
            DownloadHelper.onBookDownloadFinished(databaseSession, lessonDownloadInfo.bookId, lessonDownloadInfo.userId);
        } else {
            if (canIOBlock)
                DownloadHelper.onBookDownloadStop(databaseSession, lessonDownloadInfo.bookId, lessonDownloadInfo.userId);
        }
    }

    public static void resetLessonCourse(DatabaseSession databaseSession, LessonDownloadInfo lessonDownloadInfo) {
        try {
            // Only the three course types are reset; other types are left as they are. Errors are
            // printed, not rethrown.
            if (BookSetUtils.isCourse(lessonDownloadInfo.type) || BookSetUtils.isVideoCourse(lessonDownloadInfo.type)
                    || BookSetUtils.isAudioCourse(lessonDownloadInfo.type))
                BookSync.getInstance().resetCourse(databaseSession, lessonDownloadInfo.bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateLessonBookMark(DatabaseSession databaseSession, LessonDownloadInfo lessonDownloadInfo) {
        try {
            // The marked flag on the info decides between markBook and unmarkBook. Errors are
            // printed and do not reach the caller.
            if (lessonDownloadInfo.marked)
                BookSync.getInstance().markBook(databaseSession, lessonDownloadInfo.bookId);
            else
                BookSync.getInstance().unmarkBook(databaseSession, lessonDownloadInfo.bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
