package com.bravano.vvportal.parser;
import android.text.TextUtils;
import android.util.Pair;
import com.blankj.utilcode.util.GsonUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.growth.BabyGrowthRecord;
import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.bean.BaseInfoBean;
import com.bravano.vvportal.bookset.AppInitializer;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.bookset.CorpStatusChecker;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao.GradeBookDao;
import com.bravano.vvportal.database.dao.GradeDao;
import com.bravano.vvportal.database.dao.GroupBookDao;
import com.bravano.vvportal.database.dao.GroupDao;
import com.bravano.vvportal.database.dao.sqlite.AppListDao;
import com.bravano.vvportal.database.dao.BabyDao;
import com.bravano.vvportal.database.dao.sqlite.ChannelDao;
import com.bravano.vvportal.database.dao.ClassroomOrderDao;
import com.bravano.vvportal.database.dao.GrowthRecordDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.dialog.BroadcastHelper;
import com.bravano.vvportal.dict.main.data.bean.DictBook;
import com.bravano.vvportal.goods.model.GoodsBuyItem;
import com.bravano.vvportal.group.bean.GroupInfoResult;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.login.model.LoginResult;
import com.bravano.vvportal.microlib.model.MicroLibKindChild;
import com.bravano.vvportal.microlib.model.MicroLibKindGroup;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.GradeBookItem;
import com.bravano.vvportal.model.GradeInfo;
import com.bravano.vvportal.model.GroupBookLink;
import com.bravano.vvportal.model.GroupMember;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.prefs.PortalPrefs;
import com.bravano.vvportal.preference.ThemePrefs;
import com.bravano.vvportal.promo.model.CashRecord;
import com.bravano.vvportal.purchase.BookPurchaseParser;
import com.bravano.vvportal.record.RecordHelper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseParser {

    public static int getMyInfo(String content, Map<String, String> headers) throws IOException {
        JSONObject json = parseJson(decryptResponse(headers, content));
        int status = getStatusCode(json);
        if (status == 1) {
            BabyInfo oldBaby = BaseApplication.instance.babyInfo;
            BabyInfo babyInfo = parseBabyInfo(json, oldBaby != null ? oldBaby.latestRecord : null);
            BaseApplication.instance.babyInfo = babyInfo;
            DbConnection catalogDb = BookDbManager.getInstance().openDatabase();
            try {
                BabyDao.getInstance().save(catalogDb, BaseApplication.instance.babyInfo);
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        }
        return status;
    }

    public static Pair<List<GradeInfo>, Boolean> parseClassroomGroups(Pair<String, Map<String, String>> response) {
        JSONObject json = parseJson(response.first);
        int status = getStatusCode(json);
        if (status == 1) {
            List<GradeInfo> grades = new ArrayList<>();
            List<GroupMember> groups = new ArrayList<>();
            List<GroupBookLink> groupBooks = new ArrayList<>();
            List<Integer> gradeIds = new ArrayList<>();
            JSONArray gradeArray = json.optJSONArray("gradeList");
            boolean booksNeverRead = true;
            if (gradeArray != null) {
                for (int i = 0, size = gradeArray.length(); i < size; i++) {
                    JSONObject gradeObj = gradeArray.optJSONObject(i);
                    if (gradeObj != null) {
                        int groupId = gradeObj.optInt("group_id");
                        String groupName = gradeObj.optString("group_name");
                        String groupComment = gradeObj.optString("group_comment");
                        int periodStatus = gradeObj.optInt("group_period_status");
                        int periodDays = gradeObj.optInt("group_period_day");
                        long periodStart = gradeObj.optLong("group_period_start");
                        long periodEnd = gradeObj.optLong("group_period_end");
                        long joinTime = gradeObj.optLong("join_time");
                        int memberCount = gradeObj.optInt("grade_user_cnt");
                        String teacherName = gradeObj.optString("teacher_name");
                        JSONArray bookArray = gradeObj.optJSONArray("books");
                        List<GradeBookItem> bookItems = new ArrayList<>();
                        if (bookArray != null) {
                            for (int j = 0, bookCount = bookArray.length(); j < bookCount; j++) {
                                JSONObject bookObj = bookArray.optJSONObject(j);
                                if (bookObj != null) {
                                    int bookId = bookObj.optInt("book_id");
                                    String bookIdentifier = bookObj.optString("book_identifier");
                                    int companyId = bookObj.optInt("company_id");
                                    String companyIdentifier = bookObj.optString("company_identifier");
                                    String bookName = bookObj.optString("book_name");
                                    String bookAuthor = bookObj.optString("book_author");
                                    String bookCover = bookObj.optString("book_cover_url");
                                    int bookType = bookObj.optInt("book_type");
                                    int bookKind = bookObj.optInt("book_kind");
                                    GradeBookItem gd = new GradeBookItem(bookId, bookIdentifier, companyId, companyIdentifier, bookName, bookAuthor, bookCover, bookType, bookKind);
                                    gd.readRecord = RecordHelper.getBookRecord(bookId, bookType);
                                    if (RecordHelper.getRecordCount(bookId) > 0) {
                                        booksNeverRead = false;
                                    }
                                    bookItems.add(gd);
                                    groupBooks.add(new GroupBookLink(groupId, bookId, companyId));
                                }
                            }
                        }
                        GradeInfo gradeInfo = new GradeInfo(groupId, groupName, groupComment, periodStatus, periodDays, periodStart, periodEnd, memberCount, teacherName, joinTime);
                        gradeInfo.setBooks(bookItems);
                        grades.add(gradeInfo);
                        groups.add(new GroupMember(BaseApplication.instance.getUserInfo().userId, gradeInfo.id));
                        gradeIds.add(gradeInfo.id);
                    }
                }
            }
            ClassroomDatabase database = ClassroomDatabase.getInstance(BaseApplication.instance);
            GradeDao gradeDao = database.gradeDao();
            GradeBookDao gradeBookDao = database.gradeBookDao();
            GroupDao groupDao = database.groupDao();
            GroupBookDao groupBookDao = database.groupBookDao();
            gradeDao.insertAll(grades);
            groupDao.deleteByUser(BaseApplication.instance.getUserInfo().userId);
            groupDao.insertAll(groups);
            groupBookDao.deleteByGroupIds(gradeIds);
            groupBookDao.insertAll(groupBooks);
            for (GradeInfo grade : grades) {
                gradeBookDao.insertAll(grade.books);
            }
            return new Pair<>(grades, booksNeverRead);
        }
        return null;
    }

    public static BaseInfoBean parseResultStatus(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        int status = json.optInt("status");
        return new BaseInfoBean(json.optLong("time"), status, json.optJSONObject("errorMessage"));
    }

    public static AppInfoBean fetchAndSaveAppInfo(DbConnection db, String content, Map<String, String> headers)
            throws IOException, JSONException {
        AppInfoBean appInfo = parseAppInfo(decryptResponse(headers, content));
        checkBaseInfo(appInfo);
        handleBaseInfo(appInfo);
        if (appInfo.isSuccess()) {
            AppPrefs.saveAppInfoTime(System.currentTimeMillis() / 1000L);
            int corpStatus = appInfo.corpStatus;
            if (corpStatus != -1 && (!CorpStatusChecker.requiresSubStatus(corpStatus) || appInfo.subStatus != -1)
                    && !TextUtils.isEmpty(appInfo.company.identifier)) {
                setDefaultTitle(appInfo);
                applyPageEntries(appInfo);
                appInfo.corpStatus = AppInitializer.resolveCorpStatus(appInfo.corpStatus, appInfo.subStatus);
                saveAppInfo(db, appInfo);
                AppPrefs.saveAppInfo(appInfo);
                BaseApplication.instance.appData.setAppInfo(appInfo);
                ThemePrefs.saveTheme(parseThemeColor(appInfo), appInfo.themeStyle);
                AppListDao.getInstance().save(db, appInfo.appInfos);
                PortalPrefs.saveMenuStyle(appInfo.portalConfig.menuStyle);
                PortalPrefs.saveHomeStyle(appInfo.portalConfig.homeStyle);
                PortalPrefs.saveTabStyle(appInfo.portalConfig.tabStyle);
                BaseApplication.instance.appData.setAppInfos(appInfo.appInfos, appInfo.portalConfig);
                downloadAppInfos(appInfo.appInfos);
                ChannelDao.getInstance().save(db, appInfo.channels);
                BaseApplication.instance.appData.setChannels(appInfo.channels);
                ClassroomOrderDao.getInstance().save(db, appInfo.classroomOrders);
                BaseApplication.instance.appData.setClassroomOrders(appInfo.classroomOrders);
                AppPrefs.setAppInfoLoaded();
            } else {
                appInfo.status = Integer.MIN_VALUE;
            }
        }
        return appInfo;
    }

    public static ArrayList<BookItem> parseBookList(DbConnection db, DatabaseSession session, String content) throws JSONException {
        ArrayList<BookItem> result = null;
        JSONObject json = parseJson(content);
        if (checkStatus(json, db) == 1) {
            result = parseItems(db, session, json.optJSONArray("book"));
        }
        if (result == null) {
            result = new ArrayList<>();
        } else {
            BroadcastHelper.notifyBooksUpdated();
        }
        return result;
    }

    private static List<MicroLibKindGroup> parseKindList(JSONArray array) throws JSONException {
        List<MicroLibKindGroup> result = new ArrayList<>();
        if (array != null) {
            int kindCount = array.length();
            for (int i = 0; i < kindCount; i++) {
                JSONObject kind = array.getJSONObject(i);
                int kindId = kind.optInt("kinds_id");
                String kindCode = kind.optString("kinds_code");
                String kindName = kind.optString("kinds_name");
                long updateAt = kind.optLong("update_time");
                List<MicroLibKindChild> children = parseCategories(kind.optJSONArray("child"), kindId);
                result.add(new MicroLibKindGroup(kindId, kindCode, kindName, updateAt, children, i));
            }
        }
        return result;
    }

    private static List<CashRecord> parseCashList(JSONObject json) {
        List<CashRecord> list = new ArrayList<>();
        JSONArray cashArray = json.optJSONArray("cashData");
        if (cashArray != null) {
            int length = cashArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject cashObj = cashArray.optJSONObject(i);
                list.add(new CashRecord(cashObj.optLong("cash_time"), cashObj.optDouble("cash_amount")));
            }
        }
        return list;
    }

    public static int checkAccountStatus(Pair<String, Map<String, String>> response) {
        JSONObject json = parseJson(response.first);
        return getStatusCode(json);
    }

    public static int fetchStatus(String content, Map<String, String> headers) throws IOException {
        return getStatusCode(parseJson(decryptResponse(headers, content)));
    }

    public static BabyInfo fetchBabyInfo(DbConnection db, String content, Map<String, String> headers)
            throws IOException, JSONException {
        JSONObject json = parseJson(decryptResponse(headers, content));
        int status = getStatusCode(json);
        BabyGrowthRecord latestRecord = null;
        BabyInfo babyInfo = null;
        if (status == 1) {
            JSONArray recordArray = json.optJSONArray("growth_record");
            JSONObject info = json.optJSONObject("info");
            if (info != null) {
                List<BabyGrowthRecord> records = parseGrowthRecords(recordArray);
                if (!records.isEmpty()) {
                    // after sorting, the first record is taken as the latest one
                    Collections.sort(records);
                    latestRecord = records.get(0);
                }
                babyInfo = parseBabyInfo(info, latestRecord);
                BabyDao.getInstance().save(db, babyInfo);
                GrowthRecordDao.getInstance().save(db, records);
            }
        }
        return babyInfo;
    }

    public static GroupInfoResult parseGroupInfo(String content) {
        GroupInfoResult result = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                // gives the JSONException catch below a statement that may throw it
                if (false) {
                    throw (JSONException) null;
                }
                JSONObject json = parseJson(content);
                int status = getStatusCode(json);
                result = new GroupInfoResult();
                result.status = status;
                result.isJoin = json.optInt("isJoin");
                json.optInt("e");
                JSONObject info = json.optJSONObject("info");
                if (info != null) {
                    result.groupId = info.optInt("group_id");
                    info.optInt("company_id");
                    result.total = info.optInt("total");
                    result.groupName = info.optString("group_name");
                    info.optString("group_comment");
                    result.orgUserName = info.optString("org_user_name");
                }
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
        return result;
    }

    private static WorkerResult parseErrorMessage(JSONObject json) {
        int code = -1;
        String ext1 = null;
        JSONObject errorMessage = json.optJSONObject("errorMessage");
        if (errorMessage != null) {
            // the first key other than "msg" carries the error code
            Iterator<String> iterator = errorMessage.keys();
            while (iterator.hasNext()) {
                String k = iterator.next();
                if (!k.equals("msg")) {
                    code = errorMessage.optInt(k);
                    break;
                }
            }
            if (code == 1108) {
                ext1 = errorMessage.optString("msg");
            }
        }
        return new WorkerResult(code, ext1);
    }

    private static ArrayList<BookStateListener> parseGoodsList(JSONArray goodsArray) {
        ArrayList<BookStateListener> result = new ArrayList<>();
        if (goodsArray == null) {
            return result;
        }
        int len = goodsArray.length();
        if (len == 0) {
            return result;
        }
        for (int i = 0; i < len; i++) {
            JSONObject goodsObj = goodsArray.optJSONObject(i);
            int id = goodsObj.optInt("id");
            int resId = goodsObj.optInt("item_id");
            int resTypeStd = BookSetUtils.toStandardItemType(goodsObj.optInt("item_type"));
            int isResActive = goodsObj.optInt("is_active");
            int usePeriodStatus = goodsObj.optInt("use_period_status");
            int usePeriod = goodsObj.optInt("use_period");
            long preSaleStart = goodsObj.optLong("pre_sale_start");
            long preSaleEnd = goodsObj.optLong("pre_sale_end");
            int isBought = goodsObj.optInt("payed", Integer.MIN_VALUE);
            long buyTime = goodsObj.optLong("buy_time", -1);
            long buyPeriodStart = goodsObj.optLong("buy_period_start", -1);
            long buyPeriod = goodsObj.optLong("buy_period", -1);
            boolean isBn = isResActive != 1;
            int discountStatus = goodsObj.optInt("discount_status");
            long discountEnd = goodsObj.optLong("discount_end");
            long discountStart = goodsObj.optLong("discount_start");
            double discountPrice = goodsObj.optDouble("discount_price");
            double basePrice = goodsObj.optDouble("base_price");
            double realPrice = goodsObj.optDouble("real_price");
            int freePrice = goodsObj.optInt("charge");
            int bookSource = goodsObj.optInt("item_source");
            String itemMemo = goodsObj.optString("item_memo");
            int itemTrial = goodsObj.optInt("item_trial");
            int saleChannel = goodsObj.optInt("sale_channel");
            int saleStatus = goodsObj.optInt("sale_whole_status");
            int salePartStatus = goodsObj.optInt("sale_part_status");
            long saleParamUpdate = goodsObj.optLong("update_time");
            JSONObject salePartParamObj = goodsObj.optJSONObject("sale_part_param");
            double salePartRealPrice, salePartDiscountPrice;
            long salePartPeriodStart, salePartDiscountEnd;
            long salePartDiscountStart;
            int salePartPeriodStatus, salePartPeriodDays = 0;
            int salePartDiscountStatus = 0;
            long salePartPeriodEnd = 0;
            if (salePartParamObj != null) {
                salePartPeriodStatus = salePartParamObj.optInt("period_status");
                salePartPeriodDays = salePartParamObj.optInt("period_days");
                salePartPeriodStart = salePartParamObj.optLong("period_start");
                salePartPeriodEnd = salePartParamObj.optLong("period_end");
                salePartRealPrice = salePartParamObj.optDouble("real_price");
                salePartDiscountStatus = salePartParamObj.optInt("discount_status");
                salePartDiscountPrice = salePartParamObj.optDouble("discount_price");
                salePartDiscountStart = salePartParamObj.optLong("discount_start");
                salePartDiscountEnd = salePartParamObj.optLong("discount_end");
            } else {
                salePartPeriodStatus = 0;
                salePartRealPrice = 0;
                salePartDiscountPrice = 0;
                salePartPeriodStart = 0;
                salePartDiscountStart = 0;
                salePartDiscountEnd = 0;
            }
            JSONArray buyListArray = goodsObj.optJSONArray("buy_list");
            List<GoodsBuyItem> buyItemList = new ArrayList<>();
            if (buyListArray != null && buyListArray.length() != 0) {
                int buyLen = buyListArray.length();
                for (int j = 0; j < buyLen; j++) {
                    JSONObject buyItem = buyListArray.optJSONObject(j);
                    int targetId = buyItem.optInt("target_id");
                    int targetType = buyItem.optInt("target_type");
                    double buyPrice = buyItem.optDouble("buy_price");
                    int buyAppId = buyItem.optInt("buy_app_id");
                    long buyTimeItem = buyItem.optLong("buy_time");
                    long buyPeriodStartItem = buyItem.optLong("buy_period_start");
                    long buyPeriodItem = buyItem.optLong("buy_period");
                    int buyPartWhole = buyItem.optInt("buy_part_whole_status", 1);
                    JSONObject buyPartParamObj = buyItem.optJSONObject("buy_part_param");
                    String lessonId = buyPartParamObj != null ? buyPartParamObj.optString("lesson_id") : "";
                    int buyTeamStatus = buyItem.optInt("buy_team_buying_status", 0);
                    int buyTeamPayStatus = buyItem.optInt("buy_team_status", 2);
                    JSONObject buyTeamParamObj = buyItem.optJSONObject("buy_team_buying_param");
                    double buyTeamPrice = -1;
                    int buyTeamTimes = -1;
                    int buyTeamTotal = -1;
                    long buyTeamEnd = -1;
                    int buyTeamId = -1;
                    int buyTeamMemberCount = -1;
                    if (buyTeamParamObj != null) {
                        buyTeamPrice = buyTeamParamObj.optDouble("team_buying_price");
                        buyTeamTimes = buyTeamParamObj.optInt("team_buying_times");
                        buyTeamTotal = buyTeamParamObj.optInt("team_buying_total");
                        buyTeamEnd = buyTeamParamObj.optLong("team_end");
                        buyTeamId = buyTeamParamObj.optInt("team_id");
                        buyTeamMemberCount = buyTeamParamObj.optInt("team_cnt");
                    }
                    boolean userActive = BookPurchaseParser.isBuyActive(buyTimeItem, buyPeriodStartItem, buyPeriodItem,
                            buyTeamEnd, buyTeamPayStatus, buyTeamStatus);
                    GoodsBuyItem goodsBuyItem = new GoodsBuyItem(buyTimeItem, buyPeriodStartItem, buyPeriodItem,
                            buyPartWhole, lessonId, userActive, buyTeamStatus, buyTeamPayStatus,
                            buyTeamPrice, buyTeamTimes, buyTeamTotal, buyTeamEnd, buyTeamId, buyTeamMemberCount,
                            buyPrice, buyAppId, targetId, targetType);
                    buyItemList.add(goodsBuyItem);
                }
            }
            int goodsTeamStatus = goodsObj.optInt("team_buying_status", 0);
            JSONObject goodsTeamParamObj = goodsObj.optJSONObject("team_buying_param");
            double goodsTeamPrice = -1;
            int goodsTeamTimes = -1;
            int goodsTeamTotal = -1;
            if (goodsTeamParamObj != null) {
                goodsTeamPrice = goodsTeamParamObj.optDouble("team_buying_price");
                goodsTeamTimes = goodsTeamParamObj.optInt("team_buying_times");
                goodsTeamTotal = goodsTeamParamObj.optInt("team_buying_total");
            }
            BookStateListener goodsListener = new BookStateListener(id, resId, resTypeStd,
                    usePeriodStatus, usePeriod, preSaleStart, preSaleEnd, isResActive,
                    discountStart, discountEnd, discountPrice, realPrice, basePrice,
                    isBought, isBn, freePrice, discountStatus, itemMemo, bookSource,
                    itemTrial, saleChannel, salePartStatus, saleStatus, saleParamUpdate,
                    salePartPeriodStatus, salePartPeriodDays, salePartPeriodStart, salePartPeriodEnd,
                    salePartRealPrice, salePartDiscountPrice, salePartDiscountStatus,
                    salePartDiscountStart, salePartDiscountEnd, buyItemList, buyTime,
                    buyPeriodStart, buyPeriod, goodsTeamStatus, goodsTeamPrice, goodsTeamTimes, goodsTeamTotal);
            BookPurchaseParser.applyPurchaseState(goodsListener);
            result.add(goodsListener);
        }
        return result;
    }

    public static int parseStatus(String content) {
        JSONObject json = parseJson(content);
        return getStatusCode(json);
    }

    private static BabyGrowthRecord parseBabyRecord(JSONObject infoObj) {
        return new BabyGrowthRecord(infoObj.optInt("id"), infoObj.optInt("user_id"),
                infoObj.optDouble("baby_weight", 0.0), infoObj.optDouble("baby_height", 0.0),
                infoObj.optDouble("baby_head_circumference", 0.0), 1000L * infoObj.optLong("create_time"));
    }

    public static DictBook parseDictBook(Pair<String, Map<String, String>> response) {
        try {
            // gives the JSONException alternative of the catch below a statement that may throw it
            if (false) {
                throw (JSONException) null;
            }
            String content = decryptResponse(response.second, response.first);
            JSONObject json = parseJson(content);
            int status = getStatusCode(json);
            if (status == 1) {
                return GsonUtils.fromJson(content, DictBook.class);
            }
        } catch (IOException | JSONException e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    public static WorkerResult fetchLoginResult(DbConnection db, String content, Map<String, String> headers)
            throws IOException {
        JSONObject json = parseJson(decryptResponse(headers, content));
        int status = checkStatus(json, db);
        if (status != 1) {
            return parseErrorMessage(json);
        }
        String phoneKey = json.optString("phonekey");
        return new LoginResult(status, phoneKey);
    }
}
