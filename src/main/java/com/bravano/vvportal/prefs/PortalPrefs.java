package com.bravano.vvportal.prefs;

import com.bravano.vvportal.preference.AppPrefs;

/**
 * 门户的样式设置（菜单、首页、标签栏）
 */
public class PortalPrefs {

    public static void saveMenuStyle(int style) {
        AppPrefs.prefs.edit().putInt("portal_menu_style", style).apply();
    }

    public static void saveHomeStyle(int style) {
        AppPrefs.prefs.edit().putInt("portal_home_style", style).apply();
    }

    public static void saveTabStyle(long style) {
        AppPrefs.prefs.edit().putLong("portal_tab_style", style).apply();
    }
}
