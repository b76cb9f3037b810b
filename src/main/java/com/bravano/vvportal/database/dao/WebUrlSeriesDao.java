package com.bravano.vvportal.database.dao;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.ClassroomInfo;

import java.util.List;

/**
 * 系列与其网页内容的关联（rel_web_url_series）
 */
public class WebUrlSeriesDao {
    private static final WebUrlSeriesDao instance = new WebUrlSeriesDao();

    public static WebUrlSeriesDao getInstance() {
        return instance;
    }

    public void saveLinks(DbConnection db, int seriesId, List<ClassroomInfo> services, int appId, int secondaryStatus) {
        db.delete("rel_web_url_series", "series_id =? AND app_id =?", new String[]{String.valueOf(seriesId), String.valueOf(appId)});
        if (services == null) return;
        ContentValues values = new ContentValues();
        for (ClassroomInfo info : services) {
            values.clear();
            values.put("web_url_id", info.id);
            values.put("series_id", seriesId);
            values.put("web_order", info.webOrder);
            values.put("service_type", info.serviceType);
            values.put("service_id", info.serviceId);
            values.put("series_secondary_status", secondaryStatus);
            values.put("app_id", appId);
            db.insert("rel_web_url_series", "web_url_id", values);
        }
    }
}
