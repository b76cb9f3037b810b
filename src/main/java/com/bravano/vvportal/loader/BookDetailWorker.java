/*
 * Loads book and series details on the application's shared executor and reports each outcome as
 * an Intent broadcast through BroadcastHelper or as an EventBus event. A loaded result is parsed
 * by ApiResponseParser, then for a result code or status of 1 its purchase state is recorded, its
 * shelf link id is looked up and it is saved through ContentDao. Each background task opens the
 * BookDbManager connection and the DbConnectionManager session at its start and closes both in a
 * finally block, so the pair is released even when parsing throws. Network calls go through
 * ApiRequests with an ApiCallback whose success handler moves back onto the executor before it
 * touches the database. Detail broadcasts append the caller's URL to the "detail_success" or
 * "detail_fail" action, so a receiver must register for that exact combined string.
 */
package com.bravano.vvportal.loader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.bookset.QrCodeHandler;
import com.bravano.vvportal.content.entity.ItemInfo;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.database.dao.BookSeriesLinkDao;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.dao.media.MediaSync;
import com.bravano.vvportal.database.insert.BookInsertDao;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.event.BookLoadedEvent;
import com.bravano.vvportal.event.MediaBookLoadedEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookDetailModel;
import com.bravano.vvportal.model.BookShelfItem;
import com.bravano.vvportal.model.QrResult;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;
import com.bravano.vvportal.purchase.PurchaseRecorder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class BookDetailWorker {

    /**
     * Broadcasts success whenever no exception escapes, even when the model's resultCode is not 1,
     * so receivers must check resultCode themselves. mediaType is passed in loadBookDetail's dsId
     * position, where it keys the purchase record and the link lookup. isWrite is fixed to true,
     * so a good result is always saved.
     */
    public static void loadBookAsync(final String oriUrl, final int flag, final String requestUrl, final int mediaType, final boolean isSave) {
        BaseApplication.instance.executor.execute(() -> {
            DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();
            DbConnection conn = BookDbManager.getInstance().openDatabase();
            try {
                BookDetailModel model = loadBookDetail(conn, dbSession, requestUrl, mediaType, true, isSave);
                broadcastDetailSuccess(flag, oriUrl, model);
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastDetailFailure(0, oriUrl, flag);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
                BookDbManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Here flag fills the dsId position and isAdd fills both isWrite and the extra flag in the
     * success broadcast. Only resultCode 1 counts as success. Any other code is forwarded
     * unchanged to the pay-failure broadcast, and a thrown exception reports 0.
     */
    public static void loadBookForPay(final String requestUrl, final int flag, final boolean isAdd) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection conn = BookDbManager.getInstance().openDatabase();
            DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();
            try {
                BookDetailModel model = loadBookDetail(conn, dbSession, requestUrl, flag, isAdd, true);
                if (model.resultCode == 1) {
                    broadcastBookSuccess(model, isAdd);
                } else {
                    broadcastPayInfoFail(model.resultCode);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastPayInfoFail(0);
            } finally {
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Works like loadBookForPay for series, except that status decides the outcome. The fixed true
     * passed as useBSDefault reaches saveAndBroadcast as its isCreateTable argument.
     */
    public static void loadSeriesForPay(final String requestUrl, final int flag, final boolean isAdd) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection conn = BookDbManager.getInstance().openDatabase();
            DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();
            try {
                BookShelfItem series = loadSeriesDetail(conn, dbSession, requestUrl, flag, isAdd, true, true);
                if (series.status == 1) {
                    broadcastSeriesSuccess(series, isAdd);
                } else {
                    broadcastPayInfoFail(series.status);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastPayInfoFail(0);
            } finally {
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * useBSDefault selects a full shelf insert, which also takes the group id, name and cover, or
     * a bare link insert. A return of -1 from either is treated as failure. On success the new id
     * travels as the broadcast's Serializable data, autoboxed to a Long.
     */
    public static void insertBookRecord(final String url, final int flag, final int bookId,
                                        final int sections, final int bookshelfId, final int bookGroupId,
                                        final String bookName, final String coverUrl, final boolean useBSDefault) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection bookCon = BookDbManager.getInstance().openDatabase();
            try {
                long bgId;
                if (useBSDefault) {
                    bgId = BookInsertDao.insertIntoShelf(bookCon, bookId, sections, bookshelfId, bookGroupId, bookName, coverUrl, null, true);
                } else {
                    bgId = BookInsertDao.insertLink(bookCon, bookId, sections, bookshelfId);
                }
                if (bgId != -1) {
                    broadcastDetailSuccessEx(flag, url, bgId, useBSDefault);
                } else {
                    broadcastDetailFailureWithAdd(0, url, flag, useBSDefault);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastDetailFailureWithAdd(0, url, flag, useBSDefault);
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Only starts the series request off the calling thread. An exception while starting it is
     * only logged, so the callback gets no call from this method in that case.
     */
    public static void sendRequest(final boolean isGet, final int seriesId, final String seriesIdentifier,
                                   final int companyId, final String companyIdentifier, final String extra, ApiCallback callback) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.requestSeries(isGet, seriesId, seriesIdentifier, companyId, companyIdentifier, extra, callback);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    /**
     * Book counterpart of sendRequest. A failure to start the request is likewise only logged.
     */
    public static void sendRequestWithType(final boolean isGet, final int companyId, final String companyIdentifier,
                                           final String bookIdentifier, final int bookId, final String extra, ApiCallback callback) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.requestBook(isGet, companyId, companyIdentifier, bookIdentifier, bookId, extra, callback);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    /**
     * The response is parsed and stored by ApiResponseParser.loadBooks in a second executor task,
     * so the database is never touched on the callback's thread. onError is empty, so a failed
     * request produces no broadcast or event.
     */
    public static void sendAsyncRequest(final HashMap<String, String> headerMap, final HashMap<String, String> getMap) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.requestBookInfo(headerMap, getMap, new ApiCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> headers) {
                        BaseApplication.instance.executor.execute(() -> {
                            DbConnection conn = BookDbManager.getInstance().openDatabase();
                            DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();
                            try {
                                ApiResponseParser.loadBooks(conn, dbSession, response);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            } finally {
                                BookDbManager.getInstance().closeDatabase();
                                DbConnectionManager.getInstance().closeDatabase();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    /**
     * Same flow as sendAsyncRequest, but for series: the response is stored through
     * ApiResponseParser.saveSeriesBooks.
     */
    public static void sendAsyncRequestWithLogin(final HashMap<String, String> headerMap, final HashMap<String, String> getMap) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.requestSeriesInfo(headerMap, getMap, new ApiCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> headers) {
                        BaseApplication.instance.executor.execute(() -> {
                            DbConnection conn = BookDbManager.getInstance().openDatabase();
                            DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();
                            try {
                                ApiResponseParser.saveSeriesBooks(conn, dbSession, response);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            } finally {
                                BookDbManager.getInstance().closeDatabase();
                                DbConnectionManager.getInstance().closeDatabase();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    /**
     * Series counterpart of loadBookAsync. isWrite is true and useBSDefault is false, so the saved
     * series goes to saveAndBroadcast with isCreateTable false. Success is broadcast regardless of
     * the item's status.
     */
    public static void loadSeriesAsync(final String oriUrl, final int flag, final String requestUrl, final int dsId, final boolean isSave) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection bookCon = BookDbManager.getInstance().openDatabase();
            DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();
            try {
                BookShelfItem item = loadSeriesDetail(bookCon, dbSession, requestUrl, dsId, true, false, isSave);
                broadcastDetailSuccess(flag, oriUrl, item);
            } catch (Exception e) {
                ErrorLogger.log(e);
                broadcastDetailFailure(0, oriUrl, flag);
            } finally {
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * On failure it still posts an event, with a null model, so subscribers always receive a reply
     * and must null-check the model.
     */
    public static void postBookLoaded(String unionMark) {
        BaseApplication.instance.executor.execute(() -> {
            DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();
            DbConnection bookCon = BookDbManager.getInstance().openDatabase();
            try {
                BookDetailModel model = loadAndSaveBook(unionMark, dbSession, bookCon);
                EventBus.getDefault().post(new BookLoadedEvent(model));
            } catch (Exception e) {
                ErrorLogger.log(e);
                EventBus.getDefault().post(new BookLoadedEvent(null));
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
                BookDbManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Failure posts both the model and the layout info as null, which drops the caller's
     * layoutInfo.
     */
    public static void postMediaBookLoaded(String unionMark, MediaLayoutInfo layoutInfo) {
        BaseApplication.instance.executor.execute(() -> {
            DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();
            DbConnection bookCon = BookDbManager.getInstance().openDatabase();
            try {
                BookDetailModel model = loadAndSaveBook(unionMark, dbSession, bookCon);
                EventBus.getDefault().post(new MediaBookLoadedEvent(model, layoutInfo));
            } catch (Exception e) {
                ErrorLogger.log(e);
                EventBus.getDefault().post(new MediaBookLoadedEvent(null, null));
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
                BookDbManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Unlike the other two post methods, failure keeps itemInfo in the event, so a subscriber can
     * still tell which item the reply belongs to.
     */
    public static void postBookLoadedWith(String unionMark, ItemInfo itemInfo) {
        BaseApplication.instance.executor.execute(() -> {
            DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();
            DbConnection bookCon = BookDbManager.getInstance().openDatabase();
            try {
                BookDetailModel model = loadAndSaveBook(unionMark, dbSession, bookCon);
                EventBus.getDefault().post(new BookLoadedCallbackEvent(model, itemInfo));
            } catch (Exception e) {
                ErrorLogger.log(e);
                EventBus.getDefault().post(new BookLoadedCallbackEvent(null, itemInfo));
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
                BookDbManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Returns true only when product records for this id and type already exist locally. Otherwise
     * it returns false at once. When isOnline is set it also starts a fetch whose result arrives
     * later through the callback and the update broadcast, so false means "not available yet", not
     * "missing".
     */
    public static boolean checkAndFetchItem(DbConnection conn, int bookId, int bookType, int companyId,
                                            String companyIdentifier, String itemIdentifier, QrResult callback, boolean isOnline) {
        String bookIdStr = String.valueOf(bookId);
        if (!ContentDao.getInstance().hasProductRecords(conn, bookType, bookIdStr, true)) {
            if (isOnline) {
                fetchAndStore(bookId, bookType, companyId, companyIdentifier, itemIdentifier, callback);
            }
            return false;
        }
        return true;
    }

    //从网络查询一个对象的详情
    private static void fetchAndStore(int bookId, int bookType, int companyId, String companyIdentifier, String itemIdentifier, QrResult callback) {
        try {
            if (!ApiRequests.isNetworkAvailable()) return;
            if (BookSetUtils.isBookType(bookType)) {
                requestIfValid(bookId, bookType, companyId, companyIdentifier, itemIdentifier, callback);
            } else if (BookSetUtils.isSeriesType(bookType)) {
                requestDetail(bookId, itemIdentifier, companyId, companyIdentifier, bookType, callback);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private static void loadQrData(DbConnection conn, DatabaseSession dbSession, QrResult callback) {
        QrCodeHandler.loadQrData(conn, dbSession, callback);
    }

    private static void broadcastDetailFailure(final int errorCode, final String url, final int flag) {
        broadcastDetailFailureWithAdd(errorCode, url, flag, false);
    }

    /**
     * The failure action is "detail_fail" plus the URL. Receivers read the error code, the worker
     * flag and IS_ADD, which carries useBSDefault.
     */
    private static void broadcastDetailFailureWithAdd(final int errorCode, final String url, final int flag, final boolean useBSDefault) {
        Intent intent = new Intent("detail_fail" + url);
        intent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        intent.putExtra("IS_ADD", useBSDefault);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        BroadcastHelper.send(intent);
    }

    private static void broadcastDetailSuccess(final int flag, final String url, final Serializable bookDetail) {
        broadcastDetailSuccessEx(flag, url, bookDetail, false);
    }

    /**
     * bookDetail may be a BookDetailModel, a BookShelfItem or an autoboxed Long id from
     * insertBookRecord, so receivers must cast the data according to the request they made.
     */
    private static void broadcastDetailSuccessEx(final int flag, final String url, final Serializable bookDetail, final boolean useBSDefault) {
        Intent intent = new Intent("detail_success" + url);
        intent.putExtra("IS_ADD", useBSDefault);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        intent.putExtra("KEY_WORKER_DATA", bookDetail);
        BroadcastHelper.send(intent);
    }

    /**
     * errorCode is 0 when an exception was caught. Otherwise it is the parsed result code or
     * status that was not 1.
     */
    private static void broadcastPayInfoFail(final int errorCode) {
        Intent intent = new Intent("pay_frag_get_info_fail");
        intent.putExtra("API_RESULT", errorCode);
        BroadcastHelper.send(intent);
    }

    /**
     * Tells listeners that an item which was missing locally has now been fetched and saved,
     * identified by its type and id.
     */
    private static void broadcastUpdateSuccess(final int bookType, final int bookId) {
        Intent intent = new Intent("update_not_exist_item_success");
        intent.putExtra("ITEM_TYPE", bookType);
        intent.putExtra("ITEM_ID", bookId);
        BroadcastHelper.send(intent);
    }

    private static void broadcastSeriesSuccess(final BookShelfItem series, final boolean useBSDefault) {
        Intent intent = new Intent("pay_frag_get_series_success");
        intent.putExtra("KEY_WORKER_DATA", series);
        intent.putExtra("KEY_WORKER_DATA_2", useBSDefault);
        BroadcastHelper.send(intent);
    }

    private static void broadcastBookSuccess(final BookDetailModel book, final boolean useBSDefault) {
        Intent intent = new Intent("pay_frag_get_book_success");
        intent.putExtra("KEY_WORKER_DATA", book);
        intent.putExtra("KEY_WORKER_DATA_2", useBSDefault);
        BroadcastHelper.send(intent);
    }

    /**
     * The type decides the cast, so bookSeries must be a BookDetailModel for book types and a
     * BookShelfItem for series types. A mismatch throws ClassCastException, which is caught and
     * logged. For a type that is neither, nothing is saved and notifyContentSaved still runs with
     * id -1. An exception during a save skips the notification.
     */
    private static void saveAndBroadcast(DbConnection conn, DatabaseSession dbSession, int type, Object bookSeries, boolean isCreateTable, boolean useBSDefault) {
        int id = -1;
        try {
            if (BookSetUtils.isBookType(type)) {
                ContentDao.getInstance().saveBookAndSync(conn, dbSession, ((BookDetailModel) bookSeries).book, useBSDefault);
                id = ((BookDetailModel) bookSeries).book.id;
            } else if (BookSetUtils.isSeriesType(type)) {
                ContentDao.getInstance().saveSeriesWithSync(conn, ((BookShelfItem) bookSeries).series, isCreateTable, true);
                id = ((BookShelfItem) bookSeries).series.id;
            }
            BroadcastHelper.notifyContentSaved(type, id);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Type 1 matches the code that loadBookDetail passes to queryLinkId for books. isSys is passed
     * through as useBSDefault, and isCreateTable is always false.
     */
    private static void saveLoadedBook(DbConnection conn, DatabaseSession dbSession, Object bookSeries, boolean isSys) {
        saveAndBroadcast(conn, dbSession, 1, bookSeries, false, isSys);
    }

    /**
     * Always parses with writing enabled and saves with useBSDefault false. Unlike loadBookDetail,
     * it records no purchase and looks up no link id. The model is returned even when resultCode
     * is not 1.
     */
    private static BookDetailModel loadAndSaveBook(String unionMark, DatabaseSession dbSession, DbConnection bookCon) throws JSONException {
        BookDetailModel model = ApiResponseParser.loadBook(bookCon, dbSession, unionMark, true);
        if (model.resultCode == 1 && model.book != null) {
            ContentDao instance = ContentDao.getInstance();
            instance.saveBookAndSync(bookCon, dbSession, model.book, false);
        }
        return model;
    }

    /**
     * Both identifiers must be non-empty. Otherwise the callback gets Integer.MIN_VALUE at once
     * and no request is sent. A parsed resultCode other than 1 is forwarded to the callback
     * unchanged. Network errors and caught exceptions both report Integer.MIN_VALUE.
     */
    private static void requestIfValid(int bookId, int bookType, int companyId, String companyIdentifier, String bookIdentifier, QrResult callback) {
        if (!(TextUtils.isEmpty(bookIdentifier) || TextUtils.isEmpty(companyIdentifier))) {
            sendRequestWithType(false, companyId, companyIdentifier, bookIdentifier, bookId, null, new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    BaseApplication.instance.executor.execute(() -> {
                        DbConnection conn = BookDbManager.getInstance().openDatabase();
                        DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();
                        try {
                            BookDetailModel model = ApiResponseParser.loadBook(conn, dbSession, response, true);
                            if (model.resultCode == 1) {
                                // The book is saved before loadQrData runs, so the QR handler
                                // reads the freshly stored record. notifyUpdateSuccess runs
                                // whether or not a callback was given.
                                ContentDao.getInstance().saveBook(conn, dbSession, model.book);
                                //如果存在回调，就直接加载并回调
                                if (callback != null) loadQrData(conn, dbSession, callback);
                                notifyUpdateSuccess(bookType, bookId);
                            } else if (callback != null) QrCodeHandler.broadcastFailure(callback, model.resultCode);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            if (callback != null) QrCodeHandler.broadcastFailure(callback, Integer.MIN_VALUE);
                        } finally {
                            BookDbManager.getInstance().closeDatabase();
                            DbConnectionManager.getInstance().closeDatabase();
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) QrCodeHandler.broadcastFailure(callback, Integer.MIN_VALUE);
                }
            });
        } else if (callback != null) QrCodeHandler.broadcastFailure(callback, Integer.MIN_VALUE);
    }

    /**
     * Returns true when the tag section is hidden, which happens for empty tags or the literal
     * text "null", and false when the tags are shown. Tags are split on commas, so "novel,history"
     * yields two inflated views. Trailing empty pieces are dropped by split, so "a,b," also yields
     * two.
     */
    public static boolean bindBookMarks(BookDetailModel model, Context appContext, ViewGroup llMarkContainer, View tvBookMark, View vBookMark, View.OnClickListener bookMarkClickListener) {
        //绑定标签数据
        if (TextUtils.isEmpty(model.tags) || model.tags.equals("null")) {
            tvBookMark.setVisibility(View.GONE);
            vBookMark.setVisibility(View.GONE);
            llMarkContainer.setVisibility(View.GONE);
            return true;
        } else {
            tvBookMark.setVisibility(View.VISIBLE);
            vBookMark.setVisibility(View.VISIBLE);
            llMarkContainer.setVisibility(View.VISIBLE);

            // Clears the views from any earlier bind, so rebinding the same container does not
            // duplicate tags.
            llMarkContainer.removeAllViews();

            String[] marks = model.tags.split(",");
            LayoutInflater inflater = LayoutInflater.from(appContext);
            for (String mark : marks) {
                TextView tv_bookmark = (TextView) inflater.inflate(R.layout.item_book_detail_book_mark, llMarkContainer, false);
                TextViewUtils.setTextIfValid(tv_bookmark, mark);
                tv_bookmark.setOnClickListener(bookMarkClickListener);
                llMarkContainer.addView(tv_bookmark);
            }

            return false;
        }
    }

    /**
     * Package-private entry point to the update broadcast for other classes in this package.
     */
    static void notifyUpdateSuccess(int bookType, int bookId) {
        broadcastUpdateSuccess(bookType, bookId);
    }

    /**
     * Series counterpart of requestIfValid, without the identifier check. A status of 1 saves the
     * series flag, loads the QR data when a callback is given and broadcasts the update. Any other
     * status, a network error or an exception is reported to the callback, with Integer.MIN_VALUE
     * for the last two.
     */
    public static void requestDetail(int seriesId, String seriesIdentifier, int companyId, String companyIdentifier, int bookType, QrResult callback) {
        sendRequest(false, seriesId, seriesIdentifier, companyId, companyIdentifier, null, new ApiCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> headers) {
                BaseApplication.instance.executor.execute(() -> {
                    DbConnection conn = BookDbManager.getInstance().openDatabase();
                    DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();

                    try {
                        BookShelfItem bookShelfItem = ApiResponseParser.parseSeriesResult(conn, dbSession, response, true);

                        if (bookShelfItem.status == 1) {
                            ContentDao.getInstance().saveSeriesFlag(conn, bookShelfItem.series, true);

                            if (callback != null) {
                                loadQrData(conn, dbSession, callback);
                            }

                            notifyUpdateSuccess(bookType, seriesId);
                        } else if (callback != null) QrCodeHandler.broadcastFailure(callback, bookShelfItem.status);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        if (callback != null) QrCodeHandler.broadcastFailure(callback, Integer.MIN_VALUE);
                    } finally {

                        BookDbManager.getInstance().closeDatabase();
                        DbConnectionManager.getInstance().closeDatabase();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) QrCodeHandler.broadcastFailure(callback, Integer.MIN_VALUE);
            }
        });
    }

    /**
     * Callers pass their request URL as response, and the string is handed to the parser as is.
     * Link lookups use type 2 for series.
     */
    private static BookShelfItem loadSeriesDetail(DbConnection conn, DatabaseSession dbSession, String response, int dsId, boolean isWrite, boolean useBSDefault, boolean isSave) {
        BookShelfItem item = ApiResponseParser.parseSeriesResult(conn, dbSession, response, isWrite);
        if (item.status == 1) {
            PurchaseRecorder.savePurchase(conn, dsId, item.series.states, isSave);
            item.linkId = BookSeriesLinkDao.getInstance().queryLinkId(conn, item.series.id, 2, dsId);
            // useBSDefault fills saveAndBroadcast's isCreateTable position, and its own
            // useBSDefault is fixed to false.
            if (isWrite) saveAndBroadcast(conn, dbSession, 2, item, useBSDefault, false);
        }
        return item;
    }

    /**
     * Callers pass their request URL as response. The media list is filled from MediaSync only for
     * types that BookSetUtils accepts as book sets, so other books keep whatever list the parser
     * gave them. Saving happens only when isWrite is set.
     */
    private static BookDetailModel loadBookDetail(DbConnection conn, DatabaseSession dbSession, String response, int dsId, boolean isWrite, boolean isSave) throws JSONException {
        BookDetailModel model = ApiResponseParser.loadBook(conn, dbSession, response, isWrite);
        if (model.resultCode == 1 && model.book != null) {
            PurchaseRecorder.savePurchase(conn, dsId, model.book.states, isSave);
            model.linkId = BookSeriesLinkDao.getInstance().queryLinkId(conn, model.book.id, 1, dsId);
            if (BookSetUtils.isValidBookSet(model.book.type)) {
                model.book.mediaList = MediaSync.getMediaItems(dbSession, model.book.id, model.book.type, false);
            }
            if (isWrite) saveLoadedBook(conn, dbSession, model, false);
        }
        return model;
    }
}
