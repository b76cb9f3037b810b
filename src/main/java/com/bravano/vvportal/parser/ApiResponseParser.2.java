package com.bravano.vvportal.parser;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.AppModeChecker;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.database.entity.BookKind;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.table.dao.BookIntroDao;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.table.kind.BookKindDao;
import com.bravano.vvportal.device.DeviceUtils;
import com.bravano.vvportal.dialog.BroadcastHelper;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.loader.BookDownloadManager;
import com.bravano.vvportal.loader.ThirdPartyLogin;
import com.bravano.vvportal.microlib.cache.trial.TrialCache;
import com.bravano.vvportal.microlib.model.MicroLibGroup;
import com.bravano.vvportal.model.AppInfo;
import com.bravano.vvportal.model.BookDetailModel;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookItem3;
import com.bravano.vvportal.model.BuyPeriod;
import com.bravano.vvportal.model.CustomField;
import com.bravano.vvportal.model.ProductItem;
import com.bravano.vvportal.model.ProgressInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.SubOrder;
import com.bravano.vvportal.model.TrialInfo;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.model.WebItem;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.purchase.BookPurchaseParser;
import com.bravano.vvportal.recharge.RechargeItem;
import com.bravano.vvportal.record.RecordHelper;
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

    private static final int STATUS_NOT_BUY = 4005;
    private static final int STATUS_OK = 1;

    public static BookDetailModel loadBook(DbConnection dbConnection, DatabaseSession session,
            String body, boolean register) throws JSONException {
        JSONObject json = parseJson(body);
        BookDetailModel model = null;
        int status = handleStatus(dbConnection, json, register);
        if (status == STATUS_OK) {
            JSONObject jsonBook = json.optJSONObject("book");
            if (jsonBook != null) {
                BookItem book = parseBook(dbConnection, jsonBook);
                if (book != null) {
                    BookProductDao.getInstance().savePeriods(dbConnection, book.periods, book);
                    String isbn = jsonBook.optString("book_isbn");
                    String label = jsonBook.optString("book_label");
                    long openTime = jsonBook.optLong("book_open_time");
                    int categoryId = jsonBook.optInt("category_id");
                    String bookSize = jsonBook.optString("book_size");
                    int saled = jsonBook.optInt("saled");
                    int visited = jsonBook.optInt("visited");
                    int wordCount = jsonBook.optInt("book_word_count");
                    String categoryText = jsonBook.optString("category_text");
                    ArrayList<BookItem> relevant = parseItems(dbConnection, session, json.optJSONArray("relevant"));
                    applyBuySeriesStatus(book, jsonBook.optInt("is_exist_buy_series"));
                    String intro2 = "";
                    String intro3 = "";
                    String intro4 = "";
                    String intro5 = "";
                    String intro6 = "";
                    String bgUrl = "";
                    String discussUrl = "";
                    int discussStatus = 0;
                    int discussApproveStatus = 2;
                    List<CustomField> customFields = parseCustomFields(jsonBook);
                    JSONObject extend = jsonBook.optJSONObject("book_extend_field");
                    if (extend != null) {
                        discussStatus = extend.optInt("discuss_status");
                        discussApproveStatus = extend.optInt("discuss_approve_status");
                        discussUrl = extend.optString("discuss_url");
                        intro2 = extend.optString("book_intr2");
                        intro3 = extend.optString("book_intr3");
                        intro4 = extend.optString("book_intr4");
                        intro5 = extend.optString("book_intr5");
                        intro6 = extend.optString("book_intr6");
                        bgUrl = extend.optString("display_backgroud_url");
                        int customType = extend.optInt("book_kind", -1);
                        book.trialInfo = parseTrialInfo(extend, book.id, null, customType);
                        BookKind bookKind = book.bookKind = new BookKind(customType, book.id);
                        BookKindDao.getInstance().save(session, bookKind);
                        String customValue = extend.optString("book_custom_field_value");
                        if (!TextUtils.isEmpty(customValue) && !customValue.equals("null")) {
                            JSONObject customJson = new JSONObject(customValue);
                            for (CustomField field : customFields) {
                                field.value = customJson.optString(field.key);
                            }
                        }
                        saveBookExtend(extend, book.id, book.companyId);
                    }
                    DownloadQueue queue = parseDownloadQueue(dbConnection, session, book, jsonBook);
                    if (BookSetUtils.hasProgress(book.mediaType)) {
                        ProgressInfo progress = BookDownloadManager.getInstance().getProgress(session, book.id);
                        book.progressValue = progress.value;
                        book.progressStatus = progress.status;
                    }
                    int order = book.sortOrder;
                    book.readRecord = RecordHelper.getReadRecord(book);
                    model = new BookDetailModel(book, isbn, label, openTime, bookSize, categoryId, categoryText, saled, visited, relevant, 0, status, wordCount, queue, order, bgUrl, intro2, customFields, intro3, intro4, intro5, intro6, discussStatus, discussApproveStatus, discussUrl);
                    BookIntroDao.getInstance().saveIntro(dbConnection, book.id, book.bookCode, intro2);
                    book.bookRecord = RecordHelper.getRecordById(book.id);
                    if (register) {
                        BroadcastHelper.sendRefreshBroadcast();
                    }
                }
            }
        }
        if (model == null) {
            // empty result that only carries the response status
            return new BookDetailModel(null, null, null, 0L, null, 0, null, 0, 0, null, 0, status, 0, null, 0, null, null, null, null, null, null, null, 0, 0, "");
        }
        return model;
    }

    private static ProductItem parseBookOrSeries(DbConnection dbConnection, DatabaseSession session,
            JSONObject json, int type, HashMap<String, String> buyTitle,
            HashMap<String, String> buy) throws JSONException {
        if (type == 1) {
            JSONObject bookObj = json.optJSONObject("book");
            if (bookObj == null) {
                return null;
            }
            BookItem book = parseBook(dbConnection, bookObj);
            if (book == null) {
                return null;
            }
            book.trialInfo = TrialCache.getInstance().getTrial(book.id);
            BookProductDao.getInstance().savePeriods(dbConnection, book.periods, book);
            applyBookDetail(bookObj, book);
            ContentDao.getInstance().saveBook(dbConnection, session, book);
            return book;
        } else if (type != 2) {
            return null;
        } else {
            JSONObject seriesObj = json.optJSONObject("series");
            if (seriesObj == null) {
                return null;
            }
            Series series = parseSeries(dbConnection, session, seriesObj);
            BookProductDao.getInstance().savePeriods(dbConnection, series.periods, series);
            ContentDao.getInstance().saveSeries(dbConnection, series, false);
            applySeriesState(series);
            if (!ContentDao.getInstance().hasSeriesRecord(dbConnection, series, false)) {
                return series;
            }
            buyTitle.put(String.valueOf(series.id), String.valueOf(series.identifier));
            buy.put(String.valueOf(series.id), String.valueOf(series.companyIdentifier));
            return series;
        }
    }

    private static UserInfo parseUser(JSONObject json, long updateTime) {
        int userId = json.optInt("user_id");
        int userType = json.optInt("user_type");
        int userSex = json.optInt("user_sex");
        long userBirthday = json.optLong("user_birthday") * 1000L;
        double balance = json.optDouble("balance", 0.0d);
        int isCanvasser = json.optBoolean("isCanvasser", false) ? 1 : 0;
        String userIdentifier = json.optString("user_identifier");
        String userLoginToken = json.optString("user_login_token");
        String userNickname = json.optString("user_nickname");
        String userAccount = TextViewUtils.decodeField(json.optString("user_account"));
        String userPhone = TextViewUtils.decodeField(json.optString("user_pn"));
        String userEmail = TextViewUtils.decodeField(json.optString("user_mail"));
        String userIcon = TextViewUtils.decodeField(json.optString("user_logo_url"));
        String realName = json.optString("user_real_name");
        int provinceId = json.optInt("user_province_id");
        String studentNumber = json.optString("user_student_number");
        int vipType = json.optInt("vip_type");
        long vipStartTime = json.optLong("vip_start_time");
        long vipEndTime = json.optLong("vip_end_time");
        long userRegisterTime = json.optLong("user_register_time") * 1000L;
        return new UserInfo(userId, userType, userSex, userBirthday, balance, userIdentifier, userLoginToken,
                userNickname, userAccount, userPhone, userEmail, userIcon, provinceId, 1, updateTime, isCanvasser, studentNumber, vipType, vipStartTime, vipEndTime, realName, userRegisterTime);
    }

    private static TrialInfo parseTrialInfo(JSONObject bookJson, int p_id, String p_identifier, int c_id) {
        JSONObject trialJson = bookJson.optJSONObject("book_trial_info");
        if (trialJson == null) {
            return null;
        }
        int frontView = trialJson.optInt("type");
        int searchTrialCnt = trialJson.optInt("search_limit_cnt");
        int contentTrialCnt = trialJson.optInt("item_limit_cnt");
        int useType = trialJson.optInt("try_use_type");
        int useTime = trialJson.optInt("try_use_time");
        long useStartTime = trialJson.optLong("try_use_start");
        long useEndTime = trialJson.optLong("try_use_end");
        TrialInfo trial = new TrialInfo(p_id, c_id, frontView, searchTrialCnt, contentTrialCnt, p_identifier, useType, useTime, useStartTime, useEndTime);
        TrialCache.getInstance().putTrial(trial, p_id);
        return trial;
    }

    public static SubOrder parseOrder(DbConnection dbConnection, String body, int itemId, String productId,
            int productType, int periodId, String packageId, int activeId, BuyPeriod rawRecord, String item,
            String subItem, String title, String author, int fundCount, Map<String, String> realName,
            String myPhoto, int groupExtra1, boolean account) throws IOException {
        if (BaseApplication.instance.getUser() != null) {
            String decrypted = decryptResponse(realName, body);
            JSONObject json = parseJson(decrypted);
            int status = handleStatusCode(dbConnection, json, true, false);
            if (status == STATUS_OK || status == STATUS_NOT_BUY) {
                if (itemId == -1 || productType == -1) {
                    itemId = json.optInt("itemId");
                    productType = json.optInt("itemType");
                    periodId = json.optInt("companyId");
                }
                int payStatus = json.optInt("payed");
                int paidFlag = (payStatus == 2 || status == STATUS_NOT_BUY) ? 2 : 0;
                double preferAmount = json.optDouble("totalPrice", -1.0d);
                double paidAmount = json.optDouble("price", -1.0d);
                double paidAmount2 = json.optDouble("payWallet", -1.0d);
                String originalOrderNo = json.optString("orderNo");
                long buyTime = json.optLong(status == STATUS_NOT_BUY ? "buy_time" : "timeStamp", -1L);
                int payType = json.optInt("payMethod", -1);
                String partnerId = json.optString("partnerId");
                String signStr = json.optString("signStr");
                String paramStr = json.optString("paramStr");
                String subject = json.optString("subject");
                String body2 = json.optString("body");
                String service = json.optString("service");
                String charset = json.optString("charset");
                String signType = json.optString("signType");
                String notifyUrl = json.optString("notifyUrl");
                String paymentType = json.optString("paymentType");
                String sellerId = json.optString("sellerId");
                String itBPay = json.optString("itBPay");
                String nonceStr = json.optString("noncestr");
                String prePayId = json.optString("prepayId");
                String packageStr = json.optString("packageStr");
                int payWay = json.optInt("payWay", 1);
                String userId = json.optString("userId");
                String companyId = json.optString("companyId");
                String productTypeStr = json.optString("itemType");
                String productId2 = json.optString("itemId");
                String periodId2 = json.optString("itemPeriodId");
                String token = json.optString("token");
                String payAppId = json.optString("appId");
                String cId = json.optString("c_id");
                String dId = json.optString("d_id");
                String userVipTagId = json.optString("start_time");
                String fundCount2 = json.optString("end_time");
                String myPhoto2 = json.optString("distributor_id");
                String myPhoto3 = json.optString("promotion_id");
                return new SubOrder(itemId, productId, productType, periodId, packageId, activeId, rawRecord, item, subItem, title, author, fundCount, paidFlag, preferAmount,
                        originalOrderNo, buyTime, 0L, 0L, payType, partnerId, signStr, subject, body2, service, charset, signType, notifyUrl, paymentType, sellerId, itBPay,
                        nonceStr, prePayId, packageStr, paramStr, payWay, userId, companyId, productTypeStr, productId2, periodId2, token, payAppId, cId, dId, userVipTagId, fundCount2, myPhoto2, myPhoto3, paidAmount, paidAmount2, myPhoto, groupExtra1, account);
            }
        }
        return null;
    }

    public static SubOrder parseRechargeOrder(DbConnection dbConnection, String body, Map<String, String> realName,
            RechargeItem order) throws IOException {
        String productId = order.productId;
        BaseApplication app = BaseApplication.instance;
        AppInfo appInfo = app.appInfo;
        return parseOrder(dbConnection, body, -1, productId, 99, appInfo.companyId, appInfo.companyIdentifier, app.getUser().userId, null, null, null, null, null, -1, realName, "", 1, false);
    }

    private static BookItem3 parseItem(DbConnection dbConnection, JSONObject json, int type, boolean isControl) {
        int buyCompanyId = json.optInt("item_buy_company_id");
        if (isControl && buyCompanyId != BaseApplication.instance.appInfo.companyId) {
            return null;
        }
        int realType = BookSetUtils.toItemType(json.optInt("item_type"));
        boolean isSeries = BookSetUtils.isSeries(realType);
        int bookType = json.optInt("item_book_type");
        boolean canUse = BookSetUtils.isSupportedBookType(bookType);
        if (AppModeChecker.isLimitedMode() && !canUse) {
            return null;
        }
        String I_id = json.optString("item_identifier");
        int companyId = json.optInt("item_company_id");
        String companyIdentifier = json.optString("item_company_identifier");
        int id = json.optInt("item_id");
        String name = json.optString("item_name");
        String coverUrl = json.optString("item_cover");
        String author = json.optString("item_author");
        String category = json.optString("item_category");
        long buyTime = json.optLong("item_buy_time", -1L);
        int buyPeriodId = json.optInt("item_buy_period_id");
        int isAll = json.optInt("item_is_active");
        int periodType = json.optInt("item_valid_status");
        int periodActivate = json.optInt("item_valid_period");
        long periodStart = json.optLong("item_valid_start", -1L);
        long periodEnd = json.optLong("item_valid_end", -1L);
        long periodTime = json.optLong("item_buy_period_start", -1L);
        long periodPeriod = json.optLong("item_buy_period", -1L);
        int buyAppId = json.optInt("buy_app_id");
        int buyCourseType = json.optInt("item_buy_part_whole_status", 1);
        double buyCoursePrice = json.optDouble("item_buy_price");
        JSONObject buyCourseObj = json.optJSONObject("item_buy_part_param");
        String lessonId = buyCourseObj == null ? "" : buyCourseObj.optString("lesson_id");
        int buyTeamType = json.optInt("buy_team_buying_status", 0);
        int buyFxTeamId = json.optInt("buy_team_status", 2);
        JSONObject teamObj = json.optJSONObject("buy_team_buying_param");
        double teamPrice = -1.0d;
        int teamCnt = -1;
        int teamTimes = -1;
        long fxEndTime = -1L;
        int teamId = -1;
        int allowedCnt = -1;
        if (teamObj != null) {
            double teamPrice2 = teamObj.optDouble("team_buying_price");
            int teamTimes2 = teamObj.optInt("team_buying_times");
            int teamCnt2 = teamObj.optInt("team_buying_total");
            long fxEndTime2 = teamObj.optLong("team_end");
            int teamId2 = teamObj.optInt("team_id");
            int allowedCnt2 = teamObj.optInt("team_cnt");
            teamPrice = teamPrice2;
            teamTimes = teamTimes2;
            teamCnt = teamCnt2;
            fxEndTime = fxEndTime2;
            teamId = teamId2;
            allowedCnt = allowedCnt2;
        }
        BuyPeriod records = null;
        boolean contains = false;
        if (!isSeries) {
            BuyPeriod periodBean = new BuyPeriod(buyPeriodId, id, realType, periodType, periodActivate, periodStart, periodEnd, isAll, buyTime, periodTime, periodPeriod);
            BookProductDao.getInstance().savePeriod(dbConnection, new ContentValues(), periodBean);
            contains = BookPurchaseParser.isPeriodValid(buyTime, periodTime, periodPeriod, fxEndTime, buyFxTeamId, buyTeamType);
            records = periodBean;
        }
        BookItem3 bookItem3 = new BookItem3(id, I_id, companyId, companyIdentifier, buyCompanyId, realType, type, bookType, name, 0.0d, coverUrl, author, category, 0, null, buyTime, periodTime, periodPeriod, records, contains, buyAppId, lessonId, buyCourseType, buyCoursePrice, buyTeamType, buyFxTeamId, teamPrice, teamTimes, teamCnt, fxEndTime, teamId, allowedCnt, isAll);
        return bookItem3;
    }

    private static Series parseSeries(DbConnection dbConnection, DatabaseSession session, JSONObject json) throws JSONException {
        return parseSeriesDetail(dbConnection, session, json, true, 1536815751);
    }

    private static Series parseSeriesDetail(DbConnection dbConnection, DatabaseSession session,
            JSONObject json, boolean compute, int groupMask) throws JSONException {
        int id = json.optInt("series_id");
        String seriesIdentifier = json.optString("series_identifier");
        int companyId = json.optInt("company_id");
        String companyIdentifier = json.optString("company_identifier");
        String seriesName = json.optString("series_name");
        int pid = json.optInt("series_type_id");
        String name = json.optString("series_short_name");
        String coverUrl = json.optString(DeviceUtils.isLandscape() ? "series_cover_pad_x_url" : "series_cover_pad_y_url");
        String thumbnailUrl = json.optString("series_thumhmail_url");
        int bookCount = json.optInt("series_use");
        double realPrice = json.optDouble("series_real_price");
        double price = json.optDouble("series_base_price");
        String url = json.optString("series_url");
        String channelCoverUrl = json.optString("channel_cover_url");
        String currentVolume = json.optString("book_all");
        long updateTime = json.optLong("series_update_time");
        String introduction = json.optString("series_intr");
        int view = json.optInt("series_page_id");
        JSONArray buyingArray = json.optJSONArray("period_e_book");
        int bookListType = json.optInt("series_book_type");
        JSONArray packageList = json.optJSONArray("book");
        ArrayList<BookItem> packageArray = parseItemList(dbConnection, session, packageList, compute);
        JSONArray list = json.optJSONArray("web");
        if (list == null) {
            list = packageList;
        }
        ArrayList<WebItem> packageArray2 = parseBookList(dbConnection, list);
        ArrayList<BuyPeriod> buyingList = parseGoodsList(buyingArray);
        for (BuyPeriod bean2 : buyingList) {
            if (bean2.localId == Integer.MIN_VALUE) {
                BookProductDao.getInstance().insertPeriod(dbConnection, bean2);
                BookPurchaseParser.updatePeriod(bean2);
            }
        }
        BuyPeriod highestRateBuying = BookPurchaseParser.findHighestRatePeriod(buyingList);
        Pair pair = BookPurchaseParser.checkBuyAll(buyingList);
        boolean hasBuyingAll = (Boolean) pair.first;
        double price2 = highestRateBuying == null ? realPrice : highestRateBuying.realPrice;
        double realPrice2 = highestRateBuying == null ? price : highestRateBuying.basePrice;
        Series series = new Series(id, seriesIdentifier, companyId, companyIdentifier, seriesName, pid, coverUrl, thumbnailUrl,
                bookCount, price2, realPrice2, url, channelCoverUrl, currentVolume, packageArray, 0, null, 0, 0, updateTime, introduction, view, packageArray2, buyingList, hasBuyingAll, name, groupMask, bookListType);
        series.purchasedSet = (Set) pair.second;
        series.highestRatePeriod = highestRateBuying;
        return series;
    }

    public static WorkerResult loginUser(DbConnection dbConnection, String body, Map<String, String> realName) throws IOException {
        String decrypted = decryptResponse(realName, body);
        JSONObject json = parseJson(decrypted);
        int statusCode = getStatusCode(json);
        if (statusCode != 1 && statusCode != 1216) {
            return parseErrorResult(json);
        }
        UserInfo user = parseUser(json.optJSONObject("user"), System.currentTimeMillis());
        user.loginTime = user.updateTime;
        ThirdPartyLogin.saveMember(dbConnection, user);
        return new WorkerResult(statusCode);
    }

    private static MicroLibGroup parseGroup(JSONObject json, JSONObject itemObject, int p_id, String p_identifier) {

        int group_id = json.optInt("group_id");
        String group_identify = json.optString("group_identify");
        int library_id = json.optInt("library_id");
        String group_name = json.optString("group_name");
        String group_description = json.optString("group_description");
        int group_online = json.optInt("group_online");
        int group_deleted = json.optInt("group_deleted");
        long create_time = json.optLong("create_time");
        long update_time = json.optLong("update_time");
        int group_filter_type = json.optInt("group_filter_type");
        String group_param = json.optString("group_param");
        String group_cover_url = json.optString("group_cover_url");
        String group_cover_pad_x_url = json.optString("group_cover_pad_x_url");
        String group_cover_pad_y_url = json.optString("group_cover_pad_y_url");
        int company_id = json.optInt("company_id");
        int channel_id = json.optInt("channel_id");
        int group_order = json.optInt("group_order");
        String group_intr1 = json.optString("group_intr1", null);
        String group_intr2 = json.optString("group_intr2", null);
        String channel_cover_url = json.optString("channel_cover_url", null);

        List items = null;
        if (itemObject != null) {
            JSONArray itemArray = itemObject.optJSONArray("item");
            items = parseMicroLibItems(itemArray, 0, p_id, p_identifier, true, null, 0);
        }

        return new MicroLibGroup(group_id,
                group_identify, library_id, group_name,
                group_description, group_online,
                group_deleted, create_time,
                update_time, group_filter_type,
                group_param, group_cover_url,
                group_cover_pad_x_url,
                group_cover_pad_y_url, company_id,
                channel_id, group_order, channel_cover_url, group_intr1, group_intr2, items);
    }

}
