/*
 * Creates the `series_channel_name` table indexed on page and target app. It also offers a
 * background job that calls `ThemePrefs.savePageNames` with a fixed app id. The job opens the
 * shared book database, runs the save and closes the database in a finally block. It runs on the
 * RxJava IO scheduler, so it does not block the calling thread. Failures inside the job are logged
 * by `ErrorLogger` and not rethrown.
 */
package com.bravano.vvportal.database.migration;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.preference.ThemePrefs;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class SeriesChannelNameMigrations {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series_channel_name(" +
                "page_id INTEGER DEFAULT 0," +
                "target_app_id INTEGER DEFAULT 0," +
                "name_text TEXT DEFAULT '')");

        // The index order supports lookups by `page_id` alone or by `page_id` together with
        // `target_app_id`.
        db.execSQL("CREATE INDEX tbl_series_channel_name_pi_tai ON series_channel_name(" +
                "page_id," +
                "target_app_id)");
    }

    @SuppressLint("CheckResult")
    public static void migrateAppIdAsync() {
        Completable.create(emitter -> {
            // Each open through `BookDbManager` is paired with the close in the finally block.
            DbConnection db = BookDbManager.getInstance().openDatabase();
            try {
                ThemePrefs.savePageNames(db, 1536815751);
            } catch (Exception e) {
                // A failed save is only logged, so the caller never learns about it.
                ErrorLogger.log(e);
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {}, ErrorLogger::log);
    }
}
