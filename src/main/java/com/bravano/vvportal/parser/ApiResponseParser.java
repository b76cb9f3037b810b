package com.bravano.vvportal.parser;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.growth.BabyGrowthRecord;
import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.course.card.bean.CollectionCount;
import com.bravano.vvportal.database.dao.GrowthRecordDao;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.dao.GoodsDao;
import com.bravano.vvportal.database.dao.ClassroomDao;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.BookPeriod;
import com.bravano.vvportal.model.GradeBook;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Chapter;
import com.bravano.vvportal.model.BuyRecord;
import com.bravano.vvportal.model.QrResult;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.bookset.AppInitializer;
import com.bravano.vvportal.bookset.AppModeChecker;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.data.dao.MicroLibChannelDao;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.purchase.BookPurchaseParser;
import com.bravano.vvportal.record.PreviousRecord;
import com.bravano.vvportal.record.RecordDatabase;
import com.bravano.vvportal.record.ReadRecord;
import com.bravano.vvportal.record.RecordEntity;
import com.bravano.vvportal.record.RecordCursor;
import com.bravano.vvportal.dialog.BroadcastHelper;
import com.bravano.vvportal.statistic.StatisticLogger;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseParser {

    private static int normalizeType(int bookType) {
        return bookType != 3 ? BookSetUtils.convertBookType(bookType) : bookType;
    }

    private static int findMaxOrder(int type, List<MediaItem> allLessonList) {
        int ret = -1;
        for (MediaItem m : allLessonList) {
            if (m.type == type) {
                int compare = m.order;
                ret = compare > ret ? compare : ret;
            }
        }
        return ret;
    }

    public static int parseStatus(Pair<String, Map<String, String>> response) {
        int ret = Integer.MIN_VALUE;
        try {
            if (false) {
                throw (JSONException) null;
            }
            JSONObject root = parseJson(response.first);
            int status = getStatusCode(root);
            return status;
        } catch (JSONException e) {
            e.printStackTrace();
            return ret;
        }
    }

    public static int handleRecordResult(DbConnection conn, String jsonData, int bookSource) throws JSONException {
        JSONObject root = parseJson(jsonData);

        int status = checkStatus(root, conn);

        if (status == 1) {

            if (AppPrefs.getVersion219Stuff() != 2) AppPrefs.setVersion219Stuff(2);

            ClassroomDao.getInstance().updateSyncTime(conn, 5);

            JSONArray recordArray = root.optJSONArray("record");
            if (recordArray != null) {
                syncBookItems(conn, recordArray, bookSource);
            }

        }

        return status;
    }

    public static int parseBuyResult(DbConnection conn, String jsonData, QrResult qr, boolean isBuySeries, ArrayList<Chapter> chapterList, HashMap<String, Integer> buyChapterMap, Map<String, String> decryptParams) throws IOException, JSONException {

        int ret = Integer.MIN_VALUE;

        String ret_str = decryptResponse(decryptParams, jsonData);

        JSONObject root = parseJson(ret_str);

        checkStatus(root, conn);

        int userId = root.optInt("userId");

        JSONArray array = root.optJSONArray("ret");
        if (array != null) {
            int arrayCount = array.length();

            ArrayList<BuyRecord> bookItemList = new ArrayList<>();
            for (int i = 0; i < arrayCount; i++) {
                JSONObject obj = array.getJSONObject(i);

                int itemPeriodId = obj.optInt("itemPeriodId");
                String periodLabelName = obj.optString("code");

                int status = obj.optInt("status");

                int isExistBuySeries = obj.optInt("is_exist_buy_series");

                JSONArray buyRecordsArray = obj.optJSONArray("buyRecords");

                parseBookItems(conn, bookItemList, buyRecordsArray, userId, true);

                if (isBuySeries) {
                    updateBookFlag(qr, bookItemList, itemPeriodId, isExistBuySeries);
                    ret = status;
                } else {
                    applyBookStatus(status, periodLabelName, chapterList, buyChapterMap, isExistBuySeries);
                    if (status == 1 || status == 4005) {
                        ret = -11111;
                    }
                }

                if (i == 0 && isBuySeries) break;

            }
        }

        return ret;
    }

    public static int applyPromoResult(DbConnection conn, String ret_str, Map<String, String> promoParams, BabyGrowthRecord record) throws IOException {

        JSONObject root = parseJson(decryptResponse(promoParams, ret_str));

        int status = getStatusCode(root);

        if (status == 1) GrowthRecordDao.getInstance().saveRecord(conn, record);

        return status;
    }

    public static int parseAppConfig(DbConnection conn, Map<String, String> params, String responseString, String m_u, String m_t, String m_ts) throws IOException {
        String ret_str = decryptResponse(params, responseString);
        JSONObject root = parseJsonChecked(ret_str, false);
        int status = getStatusCode(root);
        if (status == 1) {
            int appType = root.optInt("appType", -1);
            int companyId = root.optInt("companyId", -1);
            String companyIdentifier = root.optString("companyIdentifier", "");
            String appIdentifier = root.optString("appIdentifier", "");
            int appShowType = root.optInt("pageShowType");
            String coinName = root.optString("coinName", "");
            JSONObject config = root.optJSONObject("config");
            String tokenTime = root.optString("token_time");
            int tokenExpired = root.optInt("token_is_exist");

            String speedUrl = "";
            String shareUrl = "";
            if (config != null) {
                speedUrl = config.optString("speedUrl", "");
                shareUrl = config.optString("shareUrl", "");
            }

            if (appType == -1
                    || companyId == -1
                    || TextUtils.isEmpty(companyIdentifier)
                    || TextUtils.isEmpty(appIdentifier)
                    || TextUtils.isEmpty(coinName)
                    || TextUtils.isEmpty(speedUrl)
                    || TextUtils.isEmpty(shareUrl)) {
                return Integer.MIN_VALUE;
            }

            saveUserRecord(conn, appType, companyId, companyIdentifier, appIdentifier, coinName, speedUrl, shareUrl);

            AppPrefs.saveAppIdentity(m_u, m_t, tokenTime);

            if (tokenExpired == -1) {
                StatisticLogger.clearSession();
            }

            BaseApplication.instance.appConfig.setShareUrl(shareUrl);
            BaseApplication.instance.appConfig.setSpeedUrl(speedUrl);
            BaseApplication.instance.appConfig.setCompanyInfo(companyId, companyIdentifier, appIdentifier, coinName);
            AppPrefs.saveAppType(AppInitializer.resolveAppType(appType, appShowType));
        }
        return status;
    }

    public static int handleStatus(DbConnection conn, JSONObject root, boolean deleteUserCache) {
        return handleStatusCode(conn, root, deleteUserCache, true);
    }

    public static int handleStatusCode(DbConnection conn, JSONObject root, boolean deleteUserCache, boolean broadcastInvalidBook) {
        int status = root.optInt("status");
        if (deleteUserCache && status == 1215) {
            clearUserCache(conn);
        } else if (broadcastInvalidBook && status == 4012) {
            BroadcastHelper.sendBroadcast(new Intent("book_invalid"));
        }
        return status;
    }

    private static int checkStatus(JSONObject root, DbConnection conn) {
        return handleStatus(conn, root, true);
    }

    private static int parseCategories(JSONObject object, List<BookGroup> bookGroupList, int parentCatId, int parentCatType, String parentCatName, int parentLevel1, String parentIdentifier) throws JSONException {

        int style = object.optInt("display_style");
        String category_cover = object.optString("category_cover");

        JSONArray categoryArray = object.optJSONArray("category");
        if (categoryArray != null && (categoryArray.length() > 0)) {

            int count = categoryArray.length();
            for (int a = 0; a < count; a++) {

                JSONObject categoryObject = categoryArray.getJSONObject(a);

                if (categoryObject != null) {
                    String customCoverPad = categoryObject.optString("custom_cover_pad");
                    String customCoverPhone = categoryObject.optString("custom_cover_phone");
                    int subBookNumber = categoryObject.optInt("book_count");
                    //自己的书籍数
                    int ownBookNumber = categoryObject.optInt("open_book_count");
                    int catId = categoryObject.optInt("category_id");
                    String catName = categoryObject.optString("category_text");
                    int catOrder = categoryObject.optInt("category_order");

                    JSONArray childCategoryArray = categoryObject.optJSONArray("child");
                    ArrayList<GradeBook> childlist = null;
                    if (childCategoryArray != null && childCategoryArray.length() != 0) {
                        childlist = parseChildCategories(childCategoryArray, catId, parentCatId, parentCatType, parentCatName, parentLevel1, parentIdentifier);
                    }
                    if (childlist == null) childlist = new ArrayList<>();

                    if (ownBookNumber == 0 && childlist.isEmpty()) {
                        continue;
                    }

                    bookGroupList.add(new BookGroup(catId, parentCatType, parentCatName, parentLevel1, parentIdentifier, catName, subBookNumber, childlist, catOrder, ownBookNumber, category_cover, parentCatId, customCoverPad, customCoverPhone));
                }
            }
        }
        return style;
    }

    public static Pair<Integer, Pair<List<ReadRecord>, List<PreviousRecord>>> parseRecordSync(Pair<String, Map<String, String>> response, List<Integer> bkList) {
        return syncRecords(response, bkList, -1, null, null);
    }

    public static Pair<Integer, Pair<List<ReadRecord>, List<PreviousRecord>>> syncRecords(Pair<String, Map<String, String>> response, List<Integer> bkList, int materialType, PreviousRecord previous, ReadRecord record) {
        List<ReadRecord> finalList = null;
        List<PreviousRecord> previousList = null;
        int retcode = 0;
        try {
            JSONObject root = parseJson(response.first);
            int status = getStatusCode(root);
            retcode = status;
            if (status == 1) {
                JSONObject jsonObject = root;
                BaseApplication application = BaseApplication.instance;

                RecordDatabase database = RecordDatabase.getInstance(application);

                RecordEntity recordDao = database.recordDao();

                JSONArray recordArray = jsonObject.optJSONArray("materialRecordList");
                if (recordArray != null) {
                    finalList = new ArrayList<>();
                    final int arrayCount = recordArray.length();

                    for (int i = 0; i < arrayCount; i++) {
                        JSONObject obj = recordArray.getJSONObject(i);
                        ReadRecord m = new ReadRecord(obj.optInt("ui"), obj.optInt("bi"), obj.optInt("bci"), obj.optInt("bt"), obj.optInt("bst"), obj.optInt("lid"), obj.optInt("li"), obj.optInt("lt"), obj.optDouble("mp"), obj.optDouble("msp"), obj.optDouble("md"), obj.optInt("fs"), 1, obj.optLong("st"));

                        finalList.add(m);
                    }

                    List<ReadRecord> temp = new ArrayList<>();

                    for (ReadRecord r : finalList) {

                        ReadRecord currentRecord;
                        if (record == null || !(record.userId == r.userId && record.bookId == r.bookId && record.lessonId == r.lessonId)) {
                            currentRecord = recordDao.findRecord(r.userId, r.bookId, r.lessonId);
                        } else {
                            currentRecord = record;
                        }

                        if (record == null && BookSetUtils.isMediaType(materialType) && currentRecord != null) {
                            currentRecord.updateTime = 0;
                        }

                        long offset = (record != null && (currentRecord == null || !currentRecord.isUploaded())) ? 15 : 0;

                        if (currentRecord != null && currentRecord.updateTime + offset >= r.updateTime)
                            temp.add(currentRecord);
                        else temp.add(r);

                    }

                    recordDao.insertAll(temp);

                    finalList = recordDao.findRecords(application.getCurrentUser().userId, bkList);
                }

                JSONArray previousArray = jsonObject.optJSONArray("previousMaterialList");

                final RecordCursor previousDao = database.previousDao();

                if (previousArray != null) {
                    previousList = new ArrayList<>();
                    final int arrayCount = previousArray.length();
                    for (int i = 0; i < arrayCount; i++) {
                        JSONObject obj = previousArray.getJSONObject(i);
                        PreviousRecord m = new PreviousRecord(obj.optInt("ui"), obj.optInt("bi"), obj.optInt("bci"), obj.optInt("bt"), obj.optInt("bst"), obj.optInt("cui"), obj.optInt("cpi"), obj.optInt("mid"), obj.optInt("mi"), obj.optInt("tm"), 1, obj.optLong("st"));

                        previousList.add(m);
                    }

                    List<PreviousRecord> temp_previous = new ArrayList<>();

                    for (PreviousRecord r : previousList) {

                        PreviousRecord p;
                        if (previous == null || !(previous.userId == r.userId && previous.bookId == r.bookId)) {
                            p = previousDao.findRecord(r.userId, r.bookId);
                        } else {
                            p = previous;
                        }

                        long offset = (previous != null && (p == null || !p.isUploaded())) ? 15 : 0;

                        if (p != null && p.updateTime + offset >= r.updateTime) temp_previous.add(p);
                        else temp_previous.add(r);
                    }

                    previousDao.insertAll(temp_previous);

                    previousList = previousDao.findRecords(application.getCurrentUser().userId, bkList);
                }
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        Pair<List<ReadRecord>, List<PreviousRecord>> ret = new Pair<>(finalList, previousList);
        return new Pair<>(retcode, ret);
    }

    public static Pair<Integer, List<Channel>> parseChannelsFiltered(DbConnection conn, DatabaseSession session,
                                                                     String jsonString, int mId, int courseId, int bookId,
                                                                     int categoryId, String categoryName, int displayStyle) throws JSONException {
        return parseChannels(conn, session, jsonString, mId, courseId, bookId, categoryId, categoryName, false, displayStyle);
    }

    public static Pair<Integer, List<Channel>> parseChannels(DbConnection conn, DatabaseSession session, String jsonString, int mId, int courseId, int bookId, int categoryId, String categoryName, boolean isMicroLib, int displayStyle) throws JSONException {
        JSONObject root = parseJson(jsonString);
        int status = checkStatus(root, conn);

        if (status == 1) {

            if (mId != -1) {
                if (isMicroLib) {
                    // 缓存微课频道
                    if (categoryId != -1) {
                        MicroLibChannelDao.getInstance().saveChannel(
                                courseId, bookId, categoryId, categoryName, mId);
                    }

                } else {
                    if (mId == -2) ClassroomDao.getInstance().updateCourseSyncTime(conn, courseId, bookId);
                    else ClassroomDao.getInstance().updateSyncTime(conn, mId);
                }

            }
            applySeriesIds(root);
            JSONArray channelArray = root.optJSONArray("channel");
            String pageName = root.optString("page_name");
            String relPageName = root.optString("rel_page_name");

            GoodsDao.savePageName(courseId, bookId, !AppModeChecker.isSecretCode(bookId) ? relPageName : pageName);

            ArrayList<Channel> arrayList = parseChannelArray(conn, session, channelArray, courseId, bookId, categoryId, categoryName, displayStyle);

            return new Pair<>(status, arrayList);
        } else {
            return new Pair<>(status, null);
        }
    }

    private static BabyInfo buildBabyInfo(JSONObject root, BabyGrowthRecord record) {
        BabyInfo baby = new BabyInfo(root.optInt("user_id"),
                root.optInt("user_stage"),
                root.optLong("user_due_date") * 1000,
                root.optInt("user_gestational_weeks"),
                root.optInt("baby_sex"),
                root.optLong("baby_birthday") * 1000,
                root.optString("baby_name"),
                root.optString("baby_blood_type"), null, record);

        baby.setRareDisease(root.optString("baby_rare_disease"));

        return baby;
    }

    public static CollectionCount parseCollectionCount(Pair<String, Map<String, String>> result, int line, int ver) {
        try {
            if (false) {
                throw (JSONException) null;
            }
            JSONObject root = parseJson(result.first);
            int status = getStatusCode(root);
            if (status == 1) {
                JSONObject collectionInfo = root.optJSONObject("collectionCntInfo");
                if (collectionInfo != null) {
                    String url = collectionInfo.optString("url", "");
                    url = url.replace("{app_id}", String.valueOf(1536815751))
                            .replace("{ios:1 a:2}", "2");

                    String urlC = url.replace("{w or c}", "c");
                    String urlW = url.replace("{w or c}", "w");

                    JSONObject jsonObject = collectionInfo.optJSONObject("list");
                    if (jsonObject != null) {
                        int card = jsonObject.optInt("card");
                        int test = jsonObject.optInt("test");
                        int wrongTest = jsonObject.optInt("wrongTest");

                        return new CollectionCount(line, ver, card, test, wrongTest, urlC, urlW);
                    }
                }
            }
            return null;
        } catch (JSONException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    public static BookItem parseBook(DbConnection cacheImageCallable, JSONObject bookObj) throws JSONException {

        int bookId = bookObj.optInt("book_id");
        String book_identifier = bookObj.optString("book_identifier");

        int company_id = bookObj.optInt("company_id");
        String company_identifier = bookObj.optString("company_identifier");

        String bookName = bookObj.optString("book_name");

        String shortName = bookObj.optString("book_short_name");

        String bookAuthor = bookObj.optString("book_author");

        String copyRight = bookObj.optString("book_copyright");

        int price = bookObj.optInt("book_charge");
        int bookType = bookObj.optInt("book_type");

        if (price != 5 && BookSetUtils.isSupportedType(bookType)) {

            String coverUrl = bookObj.optString("book_cover_url");
            double realPrice = bookObj.optDouble("book_real_price");

            double basePrice = bookObj.optDouble("book_base_price");

            String brief = bookObj.optString("book_intr");
            long updateTime = bookObj.optLong("update_time");
            int bookPages = bookObj.optInt("book_page");
            int readProgress = 1;
            int readChapter = 0;
            int readPage = 0;

            long discountStartTime = bookObj.optLong("book_discount_start");
            long discountEndTime = bookObj.optLong("book_discount_end");
            double discountPrice = bookObj.optDouble("book_discount_price");

            int trial = bookObj.optInt("book_trial");
            int viewType = bookObj.optInt("book_view_type");
            float version = 1.0F;

            ArrayList<BookPeriod> goodsList = parseGoodsList(bookObj.optJSONArray("period_e_book"));
            for (BookPeriod g : goodsList) {
                if (g.cacheState == Integer.MIN_VALUE) {
                    BookProductDao.getInstance().savePeriod(cacheImageCallable, g);
                    BookPurchaseParser.updatePeriod(g);
                }
            }

            int column_is_over = bookObj.optInt("column_is_over", 0);
            List<MediaItem> allLessonList = parseLessonList(bookObj.optJSONArray("column"), bookId, bookType);

            int total_course = allLessonList.size();

            int displayDetail;
            int rawDisplayDetail;

            if (BookSetUtils.isColumnType(bookType)) {
                rawDisplayDetail = bookObj.optInt("display_detail", 1);
                displayDetail = 1;
            } else {
                rawDisplayDetail = bookObj.optInt("display_detail", 1);
                displayDetail = rawDisplayDetail;
            }

            int base_saled = bookObj.optInt("book_base_saled");
            int saled_num = bookObj.optInt("book_saled_num");

            long listLastUpdateTime = bookObj.optLong("list_last_update_time", -1);

            BookPeriod periodEntity = BookPurchaseParser.findActivePeriod(goodsList);
            Pair inAllStorePair = BookPurchaseParser.getStoreInfo(goodsList);
            boolean inAllStore = (Boolean) inAllStorePair.first;

            int resultPrice = periodEntity == null ? price : periodEntity.charge;
            double resultRealPrice = periodEntity == null ? realPrice : periodEntity.realPrice;
            double resultBasePrice = periodEntity == null ? basePrice : periodEntity.basePrice;
            long resultDiscountStart = periodEntity == null ? discountStartTime : periodEntity.discountStart;
            long resultDiscountEnd = periodEntity == null ? discountEndTime : periodEntity.discountEnd;
            double resultDiscountPrice = periodEntity == null ? discountPrice : periodEntity.discountPrice;
            int resultTrial = periodEntity == null ? trial : periodEntity.trial;

            //vip可读限制
            JSONObject vipParam = bookObj.optJSONObject("vip_param");
            int vipLevel = 0;
            if (vipParam != null) vipLevel = vipParam.optInt("ordinary_vip");
            int isShared = bookObj.optInt("is_shared", -1);
            BookItem book = new BookItem(bookId,
                    book_identifier,
                    company_id,
                    company_identifier,
                    bookName,
                    bookAuthor,
                    copyRight,
                    resultPrice,
                    coverUrl,
                    resultRealPrice,
                    resultBasePrice,
                    brief,
                    bookPages,
                    readProgress,
                    readChapter,
                    readPage,
                    updateTime,
                    resultDiscountStart,
                    resultDiscountEnd,
                    resultDiscountPrice,
                    resultTrial,
                    bookType,
                    version,
                    viewType,
                    goodsList,
                    inAllStore,
                    shortName,
                    brief,
                    allLessonList,
                    column_is_over, displayDetail,
                    total_course, base_saled, saled_num, listLastUpdateTime, vipLevel, isShared);

            book.period = periodEntity;

            book.storeIds = (Set) inAllStorePair.second;
            book.displayDetailFlag = rawDisplayDetail;

            return book;

        }

        return null;
    }

}
