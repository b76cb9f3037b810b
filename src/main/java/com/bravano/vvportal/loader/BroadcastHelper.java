/*
 * Sends and registers in-process local broadcasts that tell screens about purchase-list loads,
 * page data, item updates and session loss. The two fetch methods return at once and do their work
 * on the application's executor. Each opens one or two database connections, asks the response
 * parser for a result, broadcasts a success or fail action, and closes the connections in a
 * finally block. Every send goes through BroadcastUtils.sendLocalBroadcast, while registration
 * goes straight to LocalBroadcastManager on the application instance.
 */
package com.bravano.vvportal.loader;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastUtils;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ApiResponseParser;

public class BroadcastHelper {
    /**
     * sendAction and sendFailure both end in a bare Intent built from the action string, with no
     * extras.
     */
    static void sendAction(String action) {
        broadcastAction(action);
    }

    /**
     * The caller learns the outcome only from a get_buy_list_success or get_buy_list_fail
     * broadcast. A parser result of exactly 1 is success; any other value, or an exception, gives
     * the fail action.
     */
    public static void fetchBuyList(String sign, int loginFrom) {
        BaseApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                DbConnection dbConnection = BookDbManager.getInstance().openDatabase();
                try {
                    if (ApiResponseParser.handleRecordResult(dbConnection, sign, loginFrom) == 1) {
                        sendAction("get_buy_list_success");
                    } else {
                        sendFailure("get_buy_list_fail");
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    sendFailure("get_buy_list_fail");
                } finally {
                    // Paired with openDatabase above and reached on every path, so the connection
                    // is released even when the parser throws.
                    BookDbManager.getInstance().closeDatabase();
                }
            }
        });
    }

    static void sendFailure(String action) {
        broadcastIntent(action);
    }

    private static void broadcastIntent(String action) {
        Intent intent = new Intent(action);
        BroadcastUtils.sendLocalBroadcast(intent);
    }

    private static void broadcastAction(String action) {
        Intent intent = new Intent(action);
        BroadcastUtils.sendLocalBroadcast(intent);
    }

    public static void send(Intent intent) {
        BroadcastUtils.sendLocalBroadcast(intent);
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(receiver);
    }

    // 登录被踢下线（会话失效）
    public static void sendKickBroadcast() {
        broadcastIntent("logout_success");
    }

    // 图书详情已更新
    public static void sendRefreshBroadcast() {
        broadcastIntent("has_get_book_detail");
    }

    // 商品有变化：图书 1、系列 2
    public static void notifyBookChanged(int bookId) {
        notifyContentSaved(1, bookId);
    }

    public static void notifySeriesChanged(int seriesId) {
        notifyContentSaved(2, seriesId);
    }

    /**
     * Receivers of update_item_success tell books from series by the ITEM_TYPE extra, which the
     * two wrappers above set to 1 or 2, and read the id from ITEM_ID.
     */
    public static void notifyContentSaved(int type, int id) {
        Intent intent = new Intent("update_item_success");
        intent.putExtra("ITEM_ID", id);
        intent.putExtra("ITEM_TYPE", type);
        BroadcastUtils.sendLocalBroadcast(intent);
    }

    public static void notifyDataChanged() {
        broadcastIntent("update_item_list_success");
    }

    /**
     * Opens the book database and a second database session because the parser is given both. The
     * fixed arguments after userPrime are passed through unchanged.
     */
    public static void fetchPageData(String userPrime) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection connBook = BookDbManager.getInstance().openDatabase();
            DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
            try {
                Pair pair = ApiResponseParser.parseChannelsFiltered(connBook, session, userPrime, 8, 5, 1536815751, 0, "", -1);
                // Success needs pair.first to unbox to 1. A null first throws on unboxing, is
                // caught below and becomes get_page_data_fail.
                if ((Integer) pair.first == 1) {
                    broadcastAction("get_page_data_success");
                    // Runs only after the success broadcast has been sent, so page-data listeners
                    // are notified second.
                    BroadcastUtils.notifyPageDataChanged();
                } else
                    broadcastIntent("get_page_data_fail");
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastIntent("get_page_data_fail");
            } finally {
                // Both connections are closed in finally, in the same order they were opened.
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Uses the same application-wide LocalBroadcastManager as registerReceiver, so a receiver
     * added by either method can be removed by either unregister method.
     */
    public static void registerBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).registerReceiver(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(receiver);
    }
}
