package com.bravano.vvportal.parser;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import cn.syvevik.app.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.channel.bean.ChannelBookLink;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.dao.ClassroomDao;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.dao.media.BookSync;
import com.bravano.vvportal.database.dao.media.ChannelLinkSync;
import com.bravano.vvportal.database.dao.media.ChannelSync;
import com.bravano.vvportal.database.dao.media.MediaSync;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.database.record.BookInsertDao;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.dialog.BroadcastHelper;
import com.bravano.vvportal.dialog.SearchTextUtil;
import com.bravano.vvportal.event.PromoResultEvent;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.loader.DetailDataLoader;
import com.bravano.vvportal.loader.ThirdPartyLogin;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.bravano.vvportal.microlib.bean.MicroPage;
import com.bravano.vvportal.microlib.bean.SearchResultItem;
import com.bravano.vvportal.microlib.cache.store.ChannelPageCache;
import com.bravano.vvportal.microlib.cache.store.MicroLibCache;
import com.bravano.vvportal.microlib.cache.store.MicroPageCache;
import com.bravano.vvportal.microlib.event.MicroGroupEvent;
import com.bravano.vvportal.microlib.event.MicroPageListEvent;
import com.bravano.vvportal.microlib.event.MicroSearchEvent;
import com.bravano.vvportal.microlib.event.MicroSyncEvent;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.model.BookItem3;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.Chapter;
import com.bravano.vvportal.model.QrResult;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;
import com.bravano.vvportal.promo.bean.PromoRequest;
import com.bravano.vvportal.promo.manager.PromoManager;
import com.bravano.vvportal.purchase.BookPurchaseParser;
import org.greenrobot.eventbus.EventBus;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Applies server responses for books, series, channels, micro-library pages, search results and
// promotions to the local database and posts the outcomes as events.
public final class ApiResponseParser {

    private static void saveBookResources(DbConnection dbConnection, DatabaseSession dbSession, int fakeId, boolean hasResources, ArrayList<MediaLayoutInfo> layoutInfoList, List<MediaItem> mediaItemList, DownloadQueue downloadQueue) {
        if (hasResources) {
            BookSync.getInstance().deleteResources(dbSession, fakeId);

            if (!layoutInfoList.isEmpty()) {
                BookSync.getInstance().insertLayoutInfos(dbSession, layoutInfoList);
            }

            MediaSync.saveMediaItems(dbSession, fakeId, mediaItemList, null);

            ChannelSync.getInstance().updateDownloadTime(dbSession, fakeId);

            BookSync.getInstance().insertDownloadQueue(dbSession, downloadQueue);
        }
    }

    public static void syncBooks(DbConnection connection, DatabaseSession dbSession, String response) throws JSONException {
        JSONObject json = parseJson(response);
        int status = checkStatus(json, connection);

        if (status == 1) {
            List<BookItem3> itemList = parseItems(connection, dbSession, json.optJSONArray("book"));
            if (!itemList.isEmpty())
                BroadcastHelper.notifyBooksChanged();
        }
    }

    private static void saveAppInfo(DbConnection connection, AppInfoBean appInfo) {
        ClassroomDao.getInstance().saveName(connection, appInfo.contact.name);
        BaseApplication.instance.contactSettings.setName(appInfo.contact.name);
        if (!TextUtils.isEmpty(appInfo.contact.phone)) {
            ClassroomDao.getInstance().savePhone(connection, appInfo.contact.phone);
            BaseApplication.instance.contactSettings.setPhone(appInfo.contact.phone);
        }
        if (!TextUtils.isEmpty(appInfo.contact.email)) {
            ClassroomDao.getInstance().saveEmail(connection, appInfo.contact.email);
            BaseApplication.instance.contactSettings.setEmail(appInfo.contact.email);
        }
    }

    public static void syncSeries(DbConnection connection, String response, SparseArray<Series> mapSeries) throws JSONException {
        JSONObject json = parseJson(response);
        int status = checkStatus(json, connection);
        if (status == 1) {
            ClassroomDao.getInstance().setSyncIndex(connection, 7);

            JSONArray jsonArr = json.optJSONArray("result");
            if (jsonArr == null)
                return;

            int len = jsonArr.length();
            if (len == 0)
                return;

            HashMap<String, String> map = new HashMap<>();
            HashMap<String, String> timeMap = new HashMap<>();

            for (int i = 0; i < len; i++) {
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                if (jsonObj == null)
                    continue;

                int seriesId = jsonObj.optInt("series_id");
                String thumb = jsonObj.optString("thumbnail");
                JSONArray bookIdJsons = jsonObj.getJSONArray("book_ids");
                Series series = mapSeries.get(seriesId);

                StringBuilder sbBookIds = new StringBuilder();
                int newBookCount = 0;
                ArrayList<String> newBookIds = new ArrayList<>();
                if (bookIdJsons != null) {
                    int bookCount = bookIdJsons.length();

                    for (int j = 0; j < bookCount; j++) {
                        String bookId = bookIdJsons.optString(j);
                        if (!TextUtils.isEmpty(bookId)) {
                            sbBookIds.append(bookId);
                            sbBookIds.append(",");

                            // count only the ids the series does not hold yet
                            if (series != null && !series.existingBookIds.contains(bookId)) {
                                newBookCount++;
                                newBookIds.add(bookId);
                            }
                        }
                    }
                }
                int len2 = sbBookIds.length();
                if (len2 > 0) {
                    sbBookIds.deleteCharAt(len2 - 1);
                }

                String strBookIds = sbBookIds.toString();
                boolean b = ContentDao.getInstance().updateSeriesAndShelf(connection, seriesId, thumb, false, strBookIds, newBookCount, newBookIds);

                if (b && series != null) {
                    map.put(String.valueOf(seriesId), String.valueOf(series.companyId));
                    timeMap.put(String.valueOf(seriesId), String.valueOf(series.updateTime));
                }
            }

            if (!map.isEmpty() && !timeMap.isEmpty())
                DetailDataLoader.sendAsyncRequestWithLogin(map, timeMap);
        }
    }

    public static void applyPromoResult(DbConnection connection, String response, Map<String, String> params, PromoRequest promoRequest) throws IOException {
        final JSONObject jsonObject = parseJson(decryptResponse(params, response));
        int status = getStatusCode(jsonObject);

        if (status == 1) {
            promoRequest.amount = 0.0;
            PromoManager.getInstance().applyPromo(connection, promoRequest, BaseApplication.instance.getUser().userId);
            EventBus.getDefault().post(new PromoResultEvent(true));
        } else {
            EventBus.getDefault().post(new PromoResultEvent(false));
        }
    }

    private static void queueDownloadItems(DbConnection connection, ArrayList<Chapter> localBookItems, HashMap<String, String> updateCoverIds, HashMap<String, String> updateCoverMds, HashMap<String, String> insertCoverIds, HashMap<String, String> insertCoverMds, int sdLimitPerPageForDownload, boolean downloadAll, StringBuilder sbBid, HashMap<String, Integer> mapStateToSort, boolean collectBid) {
        if (!localBookItems.isEmpty()) {
            // only the last item of the list is handled
            int size = localBookItems.size();
            int lastIndex = size - 1;
            final Chapter chapter = localBookItems.get(lastIndex);
            if (chapter.isContentItem()) {
                appendBookId(downloadAll, sbBid, mapStateToSort, collectBid, lastIndex, chapter);

                if (chapter.book != null && (downloadAll || sdLimitPerPageForDownload == 1)) {
                    collectUnsavedItem(connection, updateCoverIds, updateCoverMds, insertCoverIds, insertCoverMds, chapter);
                }
            } else if (chapter.isLinkItem()) {
                appendBookId(downloadAll, sbBid, mapStateToSort, collectBid, lastIndex, chapter);
            }
        }
    }

    private static void parseBookItems(DbConnection connection, ArrayList<BookItem3> bookItemList, JSONArray bookJsonList, int shelfId, boolean existShelfTag) throws JSONException {
        if (bookJsonList != null) {
            int len = bookJsonList.length();
            for (int j = 0; j < len; j++) {
                JSONObject jsonObject = bookJsonList.getJSONObject(j);

                BookItem3 bookItem = parseItem(connection, jsonObject, shelfId, !existShelfTag);
                if (bookItem != null && !bookItemList.contains(bookItem)) {
                    bookItemList.add(bookItem);
                }
            }
        }
    }

    private static void collectUnsavedItem(DbConnection connection, HashMap<String, String> updateCoverIds, HashMap<String, String> updateCoverMds, HashMap<String, String> insertCoverIds, HashMap<String, String> insertCoverMds, Chapter chapter) {
        int originBookType = chapter.isBook() ? 1 : 2;
        long insertTs = BookInsertDao.insertBook(
                connection,
                BaseApplication.instance.getUser().userId,
                chapter.book.id,
                originBookType,
                chapter.book.companyIdentifier,
                chapter.book.updateTime,
                chapter.book.companyId,
                null,
                false);

        if (insertTs == -66666L) {
            if (BookSetUtils.isBookType(originBookType)) {
                insertCoverIds.put(String.valueOf(chapter.book.id), String.valueOf(chapter.book.companyId));
                insertCoverMds.put(String.valueOf(chapter.book.id), String.valueOf(chapter.book.updateTime));
            } else if (BookSetUtils.isSuiteType(originBookType)) {
                updateCoverIds.put(String.valueOf(chapter.book.id), String.valueOf(chapter.book.companyId));
                updateCoverMds.put(String.valueOf(chapter.book.id), String.valueOf(chapter.book.updateTime));
            }
        }
    }

    private static void syncBookItems(DbConnection connection, JSONArray bookJsonList, int shelfId) throws JSONException {
        ArrayList<BookItem3> bookItemList = new ArrayList<>();

        parseBookItems(connection, bookItemList, bookJsonList, shelfId, false);

        // check and sync cover
        HashMap<String, String> updateCoverIds = new HashMap<>();
        HashMap<String, String> insertCoverIds = new HashMap<>();

        HashMap<String, String> updateCoverMds = new HashMap<>();
        HashMap<String, String> insertCoverMds = new HashMap<>();

        ContentDao.getInstance().saveCoverUpdates(connection, updateCoverIds, updateCoverMds, insertCoverIds, insertCoverMds, bookItemList);

        if (!updateCoverIds.isEmpty() && !updateCoverMds.isEmpty()) {
            DetailDataLoader.sendAsyncRequest(updateCoverIds, updateCoverMds);
        }
        if (!insertCoverIds.isEmpty() && !insertCoverMds.isEmpty()) {
            DetailDataLoader.sendAsyncRequestWithLogin(insertCoverIds, insertCoverMds);
        }

        BookProductDao.getInstance().saveBookItems(connection, bookItemList);
        BookProductDao.getInstance().updateShelf(connection, shelfId);

        BroadcastHelper.notifyShelfChanged();
    }

    private static void saveChannelData(DatabaseSession dbSession, int fakeId, ArrayList<MediaLayoutInfo> layoutInfoList, List<MediaItem> mediaResourceInfoList, List<ChannelBookLink> bookLinkList, List<MediaItem> mediaItemList) {
        BookSync.getInstance().deleteResources(dbSession, fakeId);

        if (!layoutInfoList.isEmpty()) {
            BookSync.getInstance().insertLayoutInfos(dbSession, layoutInfoList);
        }

        MediaSync.saveMediaItems(dbSession, fakeId, mediaResourceInfoList, mediaItemList);

        ChannelLinkSync.saveLinks(dbSession, fakeId, bookLinkList);
    }

    private static void preloadAttachment(AppInfoBean.Attachment attachment) {
        String attachmentUrl = ImageLoader2.getImageUrl(
                ImageLoader2.getAttachmentPath(attachment));
        try {
            ImageLoader.with(BaseApplication.instance).load(attachmentUrl).submit().get();

            if (attachment.isRequired()) {
                attachmentUrl = ImageLoader2.getImageUrl(attachment.url);
                ImageLoader.with(BaseApplication.instance).load(attachmentUrl).submit().get();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void setDefaultTitle(AppInfoBean appInfoBean) {
        if (TextUtils.isEmpty(appInfoBean.bannerUrl)) {
            appInfoBean.bannerUrl = BaseApplication.instance.getString(R.string.sts_19008);
        }
    }

    private static void applyFlagForType(BookDetail bookDetail, int originBookType) {
        if (originBookType == 2)
            bookDetail.setSuite(true);
    }

    private static void saveDefaultRecord(BookItem2 record) {
        if (record == null) {
            long curTime = System.currentTimeMillis();
            record = new BookItem2(0, 2,
                    1, curTime, 0.0, "",
                    "", "", "",
                    "", "", "",
                    1,
                    1, curTime, 0, "",
                    0, 0L, 0L, "", curTime);
        }
        BaseApplication.instance.setRecord(record);
        ThirdPartyLogin.syncOrgList(true);
    }

    private static void updateBookFlag(QrResult qrResult, ArrayList<BookItem3> items, int limitType, int dataType) {
        if (qrResult != null) {
            ArrayList<BookStateListener> listeners = new ArrayList<>();

            for (BookItem3 item : items) {
                listeners.add(item.stateListener);

                // keep the first state whose type matches
                if (qrResult.promoType == null) {
                    BookStateListener l = item.stateListener;
                    if (l != null && l.limitType == limitType) {
                        qrResult.promoType = l;
                    }
                }
            }

            boolean promoOk = false;
            if (qrResult.promoType != null) {
                if (BookSetUtils.isBookType(qrResult.itemType) && dataType == 2) {
                    promoOk = true;
                } else if (BookSetUtils.isSuiteType(qrResult.itemType)) {
                    promoOk = (Boolean) BookPurchaseParser.checkPurchase(listeners).first;
                } else {
                    return;
                }
                qrResult.isPromo = promoOk;
            }
        }
    }

    private static void fillSeriesInfo(Series series) {
        // filter book id
        if (TextUtils.isEmpty(series.bookIdsText)) {
            if (!series.bookIdList.isEmpty())
                series.bookIdsText = decodeIds(series.bookIdList);
        }

        if (!TextUtils.isEmpty(series.bookIdsText))
            series.existingBookIds = BookProductDao.getInstance().findBookIds(series.bookIdsText);
    }

    private static void highlightMatches(SearchResultItem resultItem, String searchKey, int highlightColor) {
        SpannableStringBuilder spannableBookName = new SpannableStringBuilder(resultItem.bookName);
        SpannableStringBuilder spannableIsbn = new SpannableStringBuilder(resultItem.isbn);

        if (searchKey.equals("*")) {
            int len = resultItem.bookName.length();
            spannableBookName.setSpan(new ForegroundColorSpan(highlightColor), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            len = resultItem.isbn.length();
            spannableIsbn.setSpan(new ForegroundColorSpan(highlightColor), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String[] subStrings = searchKey.split(" ");
            for (String subStr : subStrings) {
                //use * ? as syntax
                subStr = SearchTextUtil.escapeRegex(subStr);
                if (subStr.contains("*")) {
                    subStr = subStr.replace("*", ".*");
                }
                if (subStr.contains("?")) {
                    subStr = subStr.replace("?", ".?");
                }
                Pattern p = Pattern.compile(subStr, Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(resultItem.bookName);
                Matcher m2 = p.matcher(resultItem.isbn);

                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    spannableBookName.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                while (m2.find()) {
                    int start = m2.start();
                    int end = m2.end();
                    spannableIsbn.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        resultItem.highlightedBookName = spannableBookName;
        resultItem.highlightedIsbn = spannableIsbn;
    }

    @SuppressLint("CheckResult")
    public static void dispatchCategories(String json, final int orgId, final String app) {
        f.a.b_2.a(emitter -> {
            DbConnection connection = BookDbManager.getInstance().openDatabase();
            try {
                JSONObject obj = parseJson(json);
                int status = checkStatus(obj, connection);

                if (status == 1) {
                    final JSONObject mGroup = obj.optJSONObject("group");

                    JSONObject mGroupItems = obj.optJSONObject("group_items");
                    int pageTotal = obj.optInt("pageTotal");
                    MicroBookItem micro = parseGroup(mGroup, mGroupItems, orgId, app);

                    MicroGroupEvent event = new MicroGroupEvent(true, status);
                    event.group = micro;
                    event.pageTotal = pageTotal;

                    ArrayList<MicroBookItem> list = new ArrayList<>();
                    list.add(micro);
                    ChannelPageCache.getInstance().saveGroups(orgId, app, list);
                    EventBus.getDefault().post(event);

                } else {
                    EventBus.getDefault().post(new MicroGroupEvent(false, status));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        }).b(f.a.e0.a_2.b()).a(() -> {

        }, ErrorLogger::log);
    }

    @SuppressLint("CheckResult")
    public static void loadMicroLibPages(String json, final int orgId, final String app, final int libId) {
        f.a.b_2.a(emitter -> {
            DbConnection connection = BookDbManager.getInstance().openDatabase();

            try {
                JSONObject obj = parseJson(json);
                int status = checkStatus(obj, connection);

                if (status == 1) {
                    List<MicroPage> pageList = new ArrayList<>();
                    JSONArray jsonArray = obj.optJSONArray("pageInfo");
                    if (jsonArray != null) {
                        int pageTotal = jsonArray.length();
                        if (pageTotal > 0) {
                            for (int i = 0; i < pageTotal; ++i) {
                                JSONObject pageJson = jsonArray.optJSONObject(i);
                                int pageId = pageJson.optInt("page_id");
                                String pageName = pageJson.optString("page_name");
                                String pageNameEn = pageJson.optString("page_name_en");
                                int pageOrder = pageJson.optInt("page_order");
                                int pageDisplay = pageJson.optInt("page_display");
                                int pageType = pageJson.optInt("page_type");
                                int orgDomain = pageJson.optInt("company_id");
                                int library = pageJson.optInt("library_id");
                                pageList.add(new MicroPage(pageId, pageName, pageNameEn, pageOrder, pageDisplay, pageType, orgDomain, library));
                            }
                        }
                    }
                    Collections.sort(pageList);
                    MicroPageCache.getInstance().savePages(orgId, app, pageList);
                    EventBus.getDefault().post(new MicroPageListEvent(true, pageList));
                } else {
                    EventBus.getDefault().post(new MicroPageListEvent(false));
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        }).b(f.a.e0.a_2.b()).a(() -> {

        }, ErrorLogger::log);
    }

    @SuppressLint("CheckResult")
    public static void loadMicroLibBook(String json, final int orgId, final String app, final int libId, final int groupUid, final int pageId) {
        f.a.b_2.a(emitter -> {
            DbConnection connection = BookDbManager.getInstance().openDatabase();
            DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();

            try {
                JSONObject obj = parseJson(json);
                int status = checkStatus(obj, connection);

                if (status == 1) {

                    MicroLibCache.getInstance().savePageInfo(groupUid, pageId, orgId, app, libId);

                    JSONArray jsonArray = obj.optJSONArray("baseInfo");
                    String _Color = "";

                    if (jsonArray != null) {
                        int len = jsonArray.length();
                        for (int i = 0; i < len; ++i) {
                            JSONObject jsonBaseObj = jsonArray.optJSONObject(i);
                            if (jsonBaseObj != null)
                                _Color = jsonBaseObj.optString("theme_color");
                        }
                    }

                    JSONArray jsonChannelArray = obj.optJSONArray("channel");
                    parseChannelList(connection, dbSession, jsonChannelArray, groupUid, 1536815751, true, orgId, app, _Color, -1);

                    int bookKind = obj.optInt("book_kind", -1);

                    parseTrialInfo(obj, orgId, _Color, bookKind);

                    MicroSyncEvent event = new MicroSyncEvent(true, status);
                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new MicroSyncEvent(false, status));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        }).b(f.a.e0.a_2.b()).a(() -> {

        }, ErrorLogger::log);
    }

    @SuppressLint("CheckResult")
    public static void searchMicroLib(String json, final int orgId, final String app, final String libraryID, final String searchKey, final String typeStr) {
        f.a.b_2.a(emitter -> {
            final int highlightColor = BaseApplication.instance.getResources().getColor(R.color.search_list_highlight);
            final DbConnection connection = BookDbManager.getInstance().openDatabase();
            try {
                final JSONObject obj = parseJson(json);

                int status = checkStatus(obj, connection);

                if (status == 1) {
                    JSONArray jsonArray = obj.optJSONArray("searchResult");
                    int totalPage = obj.optInt("totalPage");

                    List<SearchResultItem> items = parseMicroLibItems(jsonArray, 0, orgId, app, true, searchKey, highlightColor);
                    MicroSearchEvent event = new MicroSearchEvent(true, status, libraryID, searchKey);
                    event.items = items;
                    event.totalPage = totalPage;
                    event.type = typeStr;
                    EventBus.getDefault().post(event);
                } else {

                    EventBus.getDefault().post(new MicroSearchEvent(false, status, libraryID, searchKey));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                EventBus.getDefault().post(new MicroSearchEvent(false, 0, libraryID, searchKey));
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        }).b(f.a.e0.a_2.b()).a(() -> {

        }, e -> {
            ErrorLogger.log(e);
            EventBus.getDefault().post(new MicroSearchEvent(false, 0, libraryID, searchKey));
        });
    }
}
