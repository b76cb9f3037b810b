/*
 * 替身：SQLCipher（net.zetetic:android-database-sqlcipher）的 net.sqlcipher.Cursor。
 * 它的本地库在这里加载不了；游标就是 Android SQLite 的游标。
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
