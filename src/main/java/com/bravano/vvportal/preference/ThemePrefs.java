/*
 * Stores a background color and login cover URL in a separate preferences file and hands both to
 * BaseApplication.instance.theme. saveTheme writes and then applies the new pair, while applyTheme
 * reapplies whatever is stored. savePageNames moves each stored page_name entry into the database
 * through PageNameDao.
 */
package com.bravano.vvportal.preference;

import android.content.Context;
import android.content.SharedPreferences;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.PageNameDao;
import com.bravano.vvportal.database.helper.connection.DbConnection;

import java.util.Map;

/*
 * Theme content preference manager
 */
public final class ThemePrefs {
    private static SharedPreferences prefs;

    static {
        prefs = BaseApplication.instance.getSharedPreferences("com.bravano.vvportal.theme", Context.MODE_PRIVATE);
    }

    public static void saveTheme(int bgColor, String loginCoverUrl) {
        setBgColor(bgColor);
        setLoginCoverUrl(loginCoverUrl);
        BaseApplication.instance.theme.apply(bgColor, loginCoverUrl);
    }

    private static int getBgColor() {
        // Falls back to the bg_main color resource when no color is saved.
        return prefs.getInt("bg_color", BaseApplication.instance.getResources().getColor(R.color.bg_main));
    }

    private static void setBgColor(int bgColor) {
        prefs.edit().putInt("bg_color", bgColor).apply();
    }

    private static String getLoginCoverUrl() {
        return prefs.getString("login_cover_url", "");
    }

    private static void setLoginCoverUrl(String url) {
        prefs.edit().putString("login_cover_url", url).apply();
    }

    public static void savePageNames(DbConnection connection, int appId) {
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            // Keys are page_name followed by an int id, so page_name4 is inserted with id 4 and
            // then removed; a suffix that is not an int throws NumberFormatException out of the
            // method.
            if (key.startsWith("page_name")) {
                String pageName = entry.getValue().toString();
                PageNameDao.insertPageName(connection, Integer.parseInt(key.substring("page_name".length())), appId, pageName);
                prefs.edit().remove(key).apply();
            }
        }
    }

    public static void applyTheme() {
        int bgColor = getBgColor();
        String loginCoverUrl = getLoginCoverUrl();
        BaseApplication.instance.theme.apply(bgColor, loginCoverUrl);
    }
}
