package com.bravano.vvportal.preference;

/**
 * 首页用到的特殊系列：能力系列与成长系列
 */
public class ResourceCache {

    public static void saveSeriesIds(int abilityId, String abilityIdentifier, int growthId, String growthIdentifier) {
        AppPrefs.prefs.edit()
                .putInt("ability_series_id", abilityId).putString("ability_series_identifier", abilityIdentifier)
                .putInt("growth_series_id", growthId).putString("growth_series_identifier", growthIdentifier)
                .apply();
    }
}
