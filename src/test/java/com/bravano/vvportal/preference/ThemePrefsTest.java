package com.bravano.vvportal.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.migration.SeriesChannelNameMigrations;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
public class ThemePrefsTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * ThemePrefs 在类加载时取一次偏好设置；同一进程里的后续测试有新的 Application，这里让它重新指向本测试的
     */
    private static SharedPreferences prefs() throws Exception {
        SharedPreferences prefs = BaseApplication.instance.getSharedPreferences("com.bravano.vvportal.theme", Context.MODE_PRIVATE);
        Field field = ThemePrefs.class.getDeclaredField("prefs");
        field.setAccessible(true);
        field.set(null, prefs);
        return prefs;
    }

    @Test
    public void savedThemeIsAppliedAgain() {
        ThemePrefs.saveTheme(0xFF336699, "http://127.0.0.1/cover.png");
        BaseApplication.instance.theme.apply(0, null);

        ThemePrefs.applyTheme();

        assertEquals(0xFF336699, BaseApplication.instance.theme.bgColor);
        assertEquals("http://127.0.0.1/cover.png", BaseApplication.instance.theme.loginCoverUrl);
    }

    @Test
    public void storedPageNamesMoveIntoTheDatabase() throws Exception {
        prefs().edit().putString("page_name42", "语文同步").commit();

        SeriesChannelNameMigrations.migrateAppIdAsync();

        assertFalse(prefs().contains("page_name42"));
        DbConnection db = BookDbManager.getInstance().openDatabase();
        Cursor cursor = db.query("series_channel_name", new String[]{"name_text"}, "page_id =? AND target_app_id =?",
                new String[]{"42", "1536815751"}, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToNext();
        assertEquals("语文同步", cursor.getString(0));
        db.closeCursor(cursor);
        BookDbManager.getInstance().closeDatabase();
    }
}
