package com.bravano.vvportal.database.migration;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryMigrationsTest {

    @Test
    public void legacyTableGainsCoverAndCompanyColumnsWithTheirDefaults() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        CategoryMigrations.createLegacyTable(db);
        db.execSQL("INSERT INTO category_new(category_id,category_name) VALUES(3,'小学')");

        CategoryMigrations.addCoverColumns(db);
        CategoryMigrations.addCompanyColumns(db, 12, "cp-12.bravano", "app.portal");

        Cursor cursor = db.rawQuery("SELECT category_name,category_cover_pad,category_company_id,category_company_identifier,"
                + "category_app_id,category_app_identifier FROM category_new WHERE category_id=3", null);
        cursor.moveToNext();
        assertEquals("小学", cursor.getString(0));
        assertEquals("", cursor.getString(1));
        assertEquals(12, cursor.getInt(2));
        assertEquals("cp-12.bravano", cursor.getString(3));
        assertEquals(1536815751, cursor.getInt(4));
        assertEquals("app.portal", cursor.getString(5));
        cursor.close();
        db.close();
    }
}
