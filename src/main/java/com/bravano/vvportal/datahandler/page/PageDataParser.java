package com.bravano.vvportal.datahandler.page;

import android.content.Intent;
import android.util.Pair;

import com.bravano.vvportal.broadcast.BroadcastUtils;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.parser.ApiResponseParser;

import java.util.List;

/**
 * 首页数据的应答：解析频道并按页面位置、应用、机构存库，之后向该页发 page_data_success + 页面标签，失败发 page_data_fail + 标签
 */
public class PageDataParser {
    private static final PageDataParser INSTANCE = new PageDataParser();

    public static PageDataParser getInstance() {
        return INSTANCE;
    }

    public void parsePageData(String response, int pageType, int pageDataId, int requestType, String tag, int orgId) {
        DbConnection db = BookDbManager.getInstance().openDatabase();
        DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
        String action = "page_data_fail";
        try {
            Pair<Integer, List<Channel>> result = ApiResponseParser.parseChannelsFiltered(db, session, response, -1, pageDataId, requestType, orgId, "", pageType);
            if (result.first == 1) {
                action = "page_data_success";
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            BookDbManager.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
        BroadcastUtils.sendLocalBroadcast(new Intent(action + tag));
    }
}
