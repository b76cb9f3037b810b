package com.bravano.vvportal.parser;

import android.util.Pair;
import com.blankj.utilcode.util.GsonUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bean.BaseInfoBean;
import com.bravano.vvportal.card.group.bean.CardGroup;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.course.CourseConfig;
import com.bravano.vvportal.database.dao.ClassroomDao;
import com.bravano.vvportal.database.dao.SyncDao;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.dict.main.data.DatabaseDictMain;
import com.bravano.vvportal.dict.main.data.dao.DictMainDao;
import com.bravano.vvportal.event.PromoWalletUpdatedEvent;
import com.bravano.vvportal.loader.ThirdPartyLogin;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookCustomField;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.preference.ResourceCache;
import com.bravano.vvportal.promo.dao.CashRecordDao;
import com.bravano.vvportal.promo.dao.PromoWalletDao;
import com.bravano.vvportal.promo.dao.RebateRecordDao;
import com.bravano.vvportal.promo.model.CashRecord;
import com.bravano.vvportal.promo.model.PromoRequest;
import com.bravano.vvportal.recharge.CoinWare;
import com.bravano.vvportal.recharge.CoinWareEvent;
import com.bravano.vvportal.record.RecordDatabase;
import com.bravano.vvportal.record.RecordSyncConfigBean;
import com.bravano.vvportal.record.RecordSyncConfigDao;
import com.bravano.vvportal.statistic.domain.StatisticDomain;
import com.bravano.vvportal.statistic.domain.StatisticDomainDao;
import com.bravano.vvportal.training.datasource.BookInfoResp;
import com.bravano.vvportal.training.datasource.TrainingBean;
import com.bravano.vvportal.bookset.CacheFiles;
import com.bravano.vvportal.util.ItemTypeHelper;
import com.bravano.vvportal.vip.VipCard;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Turns server JSON responses into domain objects and runs the related sync steps.
public final class ApiResponseParser {

    private static int getStatusCode(JSONObject object) {
        return handleStatus(null, object, false);
    }

    public static void loadDictMain() {
        DictMainDao dictMainDao = DatabaseDictMain.getInstance(BaseApplication.instance).dictMainDao();
        BaseApplication.instance.dictMain = dictMainDao.get();
    }

    private static void applySeriesIds(JSONObject object) {
        JSONObject abilityObj = object.optJSONObject("ability_series");
        JSONObject growthObj = object.optJSONObject("growth_series");
        int abilityId = -1;
        String abilityIdf = "";
        int growthId = -1;
        String growthIdf = "";

        if (abilityObj != null) {
            abilityId = abilityObj.optInt("series_id");
            abilityIdf = abilityObj.optString("series_identifier");
        }
        if (growthObj != null) {
            growthId = growthObj.optInt("series_id");
            growthIdf = growthObj.optString("series_identifier");
        }

        ResourceCache.saveSeriesIds(abilityId, abilityIdf, growthId, growthIdf);
    }

    public static void parseRechargeCoins(String response) {
        List<CoinWare> wareList = new ArrayList<>();
        try {
            JSONObject json = parseJson(response);
            if (getStatusCode(json) == 1) {
                JSONArray coin = json.optJSONArray("coin");
                if (coin != null) {
                    for (int i = 0; i < coin.length(); i++) {
                        JSONObject o = coin.optJSONObject(i);
                        String tier_id = o.optString("apple_price_tier_id");
                        String tier_val = o.optString("apple_price_tier_value");
                        CoinWare ware = new CoinWare(tier_id, tier_val);
                        wareList.add(ware);
                    }
                }
                saveUser(json);

                EventBus.getDefault().post(new CoinWareEvent(true, wareList));
            } else {
                EventBus.getDefault().post(new CoinWareEvent(false, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new CoinWareEvent(false, null));
        }
    }

    public static void parseStatisticConfig(Pair<String, Map<String, String>> statisticConfigPair) {
        JSONObject json = parseJson(statisticConfigPair.first);
        if (getStatusCode(json) == 1) {
            String statDomain = json.optString("stat_domain");
            String statSd = json.optString("stat_sd");
            String materialDomain = json.optString("get_material_record");
            String materialSd = json.optString("insert_material_record");

            StatisticDomain statistic = new StatisticDomain(1, System.currentTimeMillis() / 1000, statDomain, statSd);
            StatisticDomain material = new StatisticDomain(2, System.currentTimeMillis() / 1000, materialDomain, materialSd);

            StatisticDomainDao statisticDao = StatisticDatabase.getInstance(BaseApplication.instance).statisticDomainDao();
            statisticDao.insert(statistic);
            statisticDao.insert(material);

            BaseApplication.instance.statisticDomain = statistic;
            BaseApplication.instance.materialDomain = material;
        }
    }

    public static List<OrgBean> parseOrgList(Pair<String, Map<String, String>> orgListPair) {
        try {
            JSONObject json = parseJson(decryptResponse(orgListPair.second, orgListPair.first));
            int status = getStatusCode(json);
            if (status == 1) {
                JSONArray orgArray = json.optJSONArray("org");
                if (null != orgArray) {
                    List<OrgBean> orgList = GsonUtils.fromJson(orgArray.toString(), GsonUtils.getListType(OrgBean.class));
                    return orgList;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return null;
    }

    public static void parseRecordSync(Pair<String, Map<String, String>> recordSyncPair) {
        JSONObject json = parseJson(recordSyncPair.first);
        if (getStatusCode(json) == 1) {
            JSONObject send = json.optJSONObject("send");
            JSONObject pull = json.optJSONObject("pull");
            if (send != null && pull != null) {
                int sendStatus = send.optInt("sendStatus");
                int sendType = send.optInt("sendType");
                int sendBound = send.optInt("sendBound");
                int pullStatus = pull.optInt("pullStatus");
                int pullType = pull.optInt("pullType");
                int pullBound = pull.optInt("pullBound");

                RecordSyncConfigBean recordSyncConfigBean = new RecordSyncConfigBean(sendStatus, sendType, sendBound, pullStatus, pullType, pullBound);
                RecordSyncConfigDao recordSyncConfigDao = RecordDatabase.getInstance(BaseApplication.instance).recordSyncConfigDao();
                recordSyncConfigDao.clear();
                recordSyncConfigDao.insert(recordSyncConfigBean);
            }
        }
    }

    public static BookInfoResp parseBookInfo(Pair<String, Map<String, String>> pair) {
        try {
            JSONObject json = parseJson(pair.first);

            int status = getStatusCode(json);
            if (status == 1) {
                BookInfoResp resp = GsonUtils.fromJson(pair.first, BookInfoResp.class);
                return resp;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    private static List<BookCustomField> parseCustomFields(JSONObject json) {
        List<BookCustomField> customFields = new ArrayList<>();
        JSONArray customFieldArray = json.optJSONArray("book_custom_field");
        if (customFieldArray != null) {
            int l = customFieldArray.length();
            for (int i = 0; i < l; i++) {
                JSONObject o = customFieldArray.optJSONObject(i);
                int compId = o.optInt("company_id");
                int type = o.optInt("book_field_type");
                String name = o.optString("book_field_name");
                String property = o.optString("book_field_property");
                int order = o.optInt("book_field_order");
                int isSystem = o.optInt("book_field_is_system");
                BookCustomField customField = new BookCustomField(compId, type, name, property, order, isSystem);
                customFields.add(customField);
            }
        }
        return customFields;
    }

    public static void fetchPromoWallet(DbConnection db, String url, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, url));

        int status = checkStatus(json, db);

        if (status == 1) {
            ClassroomDao.getInstance().setSyncState(db, 10);
            double remainderAmount = json.optDouble("remainder_amount");
            double rebateTotal = json.optDouble("rebate_total");
            double cashTotal = json.optDouble("cash_total");
            double thisMonthRebate = json.optDouble("this_month_rebate");
            PromoRequest request = new PromoRequest(remainderAmount, rebateTotal, cashTotal, thisMonthRebate);
            PromoWalletDao.getInstance().save(db, request, BaseApplication.instance.getCurrentUser().id);

            List<CashRecord> rebateList = parseRebates(json);
            List<CashRecord> cashList = parseCashList(json);

            RebateRecordDao.getInstance().save(db, rebateList, BaseApplication.instance.getCurrentUser().id);
            CashRecordDao.getInstance().save(db, cashList, BaseApplication.instance.getCurrentUser().id);

            EventBus.getDefault().post(new PromoWalletUpdatedEvent());
        } else {
            EventBus.getDefault().post(new PromoWalletUpdatedEvent());
        }
    }

    private static List<CashRecord> parseRebates(JSONObject json) {
        List<CashRecord> cashList = new ArrayList<>();
        JSONArray rebateDataArray = json.optJSONArray("rebateData");
        if (rebateDataArray != null) {
            int l = rebateDataArray.length();
            for (int i = 0; i < l; i++) {
                JSONObject o = rebateDataArray.optJSONObject(i);
                int itemId = o.optInt("item_id");
                String itemIdentifier = o.optString("item_identifier");
                int itemCompanyId = o.optInt("item_company_id");
                String itemCompanyIdentifier = o.optString("item_company_identifier");
                String itemName = o.optString("item_name");
                String itemCover = o.optString("item_cover");
                int itemType = o.optInt("item_type");
                itemType = ItemTypeHelper.convertItemType(itemType);
                int bookType = o.optInt("item_book_type");
                long buyTime = o.optLong("item_buy_time");
                String buyerName = o.optString("buyername");
                double amount = o.optDouble("rebate_amount");
                cashList.add(new CashRecord(itemId, itemIdentifier, itemCompanyId, itemCompanyIdentifier, itemName, itemCover, itemType, bookType, buyTime, buyerName, amount));
            }
        }
        return cashList;
    }

    static int getBookId(DbConnection db, String url, Map<String, String> params) throws IOException, JSONException {
        JSONObject json = parseJson(decryptResponse(params, url));

        int status = checkStatus(json, db);

        if (status == 1) {
            JSONArray bookArray = json.optJSONArray("book");
            if (bookArray != null && bookArray.length() > 0) {
                JSONObject bookObj = bookArray.optJSONObject(0);
                if (bookObj != null) {
                    return bookObj.getInt("book_id");
                }
            }

        }

        return -1;
    }

    public static List<VipCard> parseVipCards(Pair<String, Map<String, String>> vipCardsPair) {
        List<VipCard> vipCardList = new ArrayList<>();
        try {
            JSONObject json = parseJson(decryptResponse(vipCardsPair.second, vipCardsPair.first));
            int status = getStatusCode(json);

            if (status == 1) {
                JSONArray array = json.optJSONArray("list");
                if (array != null) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject o = array.optJSONObject(i);

                        int vipCardId = o.optInt("app_vip_card_id");
                        String name = o.optString("app_vip_card_name");
                        String desc = o.optString("app_vip_card_summary");
                        String rechargeDesc = o.optString("app_vip_card_remark");
                        int vipCardType = o.optInt("vip_card_type_id");
                        ArrayList<BookStateListener> priceList = parseGoodsList(o.optJSONArray("period_e_book"));

                        VipCard vipCard = new VipCard(vipCardId, name, rechargeDesc, desc, vipCardType, priceList);
                        vipCardList.add(vipCard);
                    }
                }
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }

        return vipCardList;
    }

    public static List<TrainingBean> parseTrainingList(Pair<String, Map<String, String>> trainingListPair) {
        try {
            JSONObject json = parseJson(decryptResponse(trainingListPair.second, trainingListPair.first));
            int status = getStatusCode(json);
            if (status == 1) {
                JSONArray trainingArray = json.optJSONArray("training_list");
                if (null != trainingArray) {
                    List<TrainingBean> trainingList = GsonUtils.fromJson(trainingArray.toString(), GsonUtils.getListType(TrainingBean.class));
                    return trainingList;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return null;

    }

    public static CardGroup parseCardGroup(Pair<String, Map<String, String>> cardGroupPair) throws IOException {
        JSONObject jsonObject = parseJson(decryptResponse(cardGroupPair.second, cardGroupPair.first));
        if (getStatusCode(jsonObject) == 1) {
            JSONObject cardInfo = jsonObject.optJSONObject("card_info");
            if (cardInfo != null) {
                String indexZip = cardInfo.optString("index_zip");
                String footer = cardInfo.optString("footer");
                String header = cardInfo.optString("header");
                JSONArray detailZipArr = cardInfo.optJSONArray("detail_zip");

                // detail zips are joined into one comma-separated string
                StringBuilder detailZipStringBuilder = new StringBuilder();
                if (detailZipArr != null) {
                    for (int i = 0; i < detailZipArr.length(); i++) {
                        String detailZip = detailZipArr.optString(i);
                        detailZipStringBuilder.append(detailZip);
                        detailZipStringBuilder.append(",");
                    }
                }

                if (detailZipStringBuilder.length() > 0) {
                    detailZipStringBuilder.deleteCharAt(detailZipStringBuilder.length() - 1);
                }
                String detailZip = detailZipStringBuilder.toString();

                return new CardGroup(
                        jsonObject.optInt("group_id"),
                        jsonObject.optString("group_identify"),
                        jsonObject.optInt("library_id"),
                        jsonObject.optString("group_name"),
                        jsonObject.optString("group_description"),
                        jsonObject.optInt("group_online"),
                        jsonObject.optInt("group_deleted"),
                        jsonObject.optLong("create_time"),
                        jsonObject.optLong("update_time"),
                        jsonObject.optInt("group_filter_type"),
                        jsonObject.optString("group_cover_url"),
                        jsonObject.optString("group_cover_pad_x_url"),
                        jsonObject.optString("group_cover_pad_y_url"),
                        jsonObject.optInt("company_id"),
                        jsonObject.optString("group_intr1"),
                        jsonObject.optString("group_intr2"),
                        jsonObject.optString("sign_idf"),
                        indexZip,
                        detailZip,
                        header,
                        footer,
                        jsonObject.optString("oss2"),
                        jsonObject.optInt("encrypt_type"));
            }
        }
        return null;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static CourseConfig parseCourseConfig(JSONObject o) {
        int courseId = o.optInt("course_id");
        int courseCardDisplay = o.optInt("course_card_display");
        String courseCardBackgroundColor = o.optString("course_card_background_color");
        JSONObject funcModel = o.optJSONObject("func_model");
        int collectCardStatus = 0;
        int collectItemStatus = 0;
        int errorItemStatus = 0;
        if (funcModel != null) {
            collectCardStatus = funcModel.optInt("collect_card_status");
            collectItemStatus = funcModel.optInt("collect_item_status");
            errorItemStatus = funcModel.optInt("error_item_status");
        }
        CourseConfig courseConfig = new CourseConfig(courseId, courseCardDisplay, courseCardBackgroundColor, collectCardStatus, collectItemStatus, errorItemStatus);
        return courseConfig;
    }

    public static WorkerResult handleBindResult(DbConnection db, String url, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, url));

        int status = checkStatus(json, db);

        if (status != 1) {
            if (status == 1215) {
                return new WorkerResult(status);
            } else {
                return parseErrorMessage(json);
            }
        } else {
            clearUserCache(db);
            return new WorkerResult(status);
        }
    }

    public static BaseInfoBean submitResult(DbConnection db, String url, Map<String, String> params) throws IOException, JSONException {
        BaseInfoBean baseInfoBean = parseResultStatus(decryptResponse(params, url));
        if (baseInfoBean.isSuccess()) {
            SyncDao.getInstance().clear(db);
        }
        return baseInfoBean;
    }

    public static WorkerResult saveUserInfo(DbConnection db, String url, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, url));

        int status = checkStatus(json, db);

        if (status == 1) {
            JSONObject userObj = json.optJSONObject("user");
            if (userObj != null) {
                BookItem2 bookItem2 = parseUser(userObj, System.currentTimeMillis());
                setCurrentUser(bookItem2);
                BookProductDao.saveUserProfile(bookItem2);
                CacheFiles.recreateDir();
            }
        } else {
            return parseErrorMessage(json);
        }

        return new WorkerResult(status);
    }

    private static void saveUser(JSONObject json) {
        JSONObject userObj = json.optJSONObject("user");
        if (userObj != null) {
            BookItem2 bookItem2 = parseUser(userObj, System.currentTimeMillis());
            setCurrentUser(bookItem2);
            BookProductDao.saveUser(bookItem2);
        }
    }

    public static WorkerResult updateUserInfo(DbConnection db, String url, Map<String, String> params) throws IOException {
        JSONObject jsonObject = parseJson(decryptResponse(params, url));

        int status = checkStatus(jsonObject, db);
        if (status == 1) {
            JSONObject objectUser = jsonObject.optJSONObject("user");
            if (objectUser != null) {
                long now = System.currentTimeMillis();
                BookItem2 bookItem2 = parseUser(objectUser, now);
                ThirdPartyLogin.saveMember(db, bookItem2);
            } else {
                status = 1110;
            }
        } else if (status == 1216 || status == 1150) {
            // these codes are handed back to the caller as they are
        } else {
            return parseErrorMessage(jsonObject);
        }
        return new WorkerResult(status);
    }

    public static void refreshUserInfo(DbConnection db, String url, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, url));

        int status = checkStatus(json, db);

        if (status == 1) {
            ClassroomDao.getInstance().setSyncState(db, 3);
            saveUser(json);
        }
    }

    public static BookItem2 fetchUser(DbConnection db, String url, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, url));
        int status = checkStatus(json, db);
        long now = AppPrefs.getServerTime();
        if (status == 1) {
            JSONObject userObj = json.optJSONObject("user");
            if (userObj != null) {
                BookItem2 user = parseUser(userObj, now);
                ClassroomDao.getInstance().saveUser(db, user);
                return user;
            }
        }
        return null;
    }

    public static String[] fetchCompanyInfo(DbConnection db, String url, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, url));

        int status = checkStatus(json, db);

        if (status == 1) {
            AppPrefs.setMarketFlag(BaseApplication.instance.appConfig);
            JSONObject obj = json.optJSONObject("info");
            String companyName = obj.optString("company_name");
            String companyLogo = obj.optString("company_logo_url");
            String companyTel = obj.optString("helpdesk_tel");
            String companyMail = obj.optString("helpdesk_mail");
            return new String[]{companyName, companyLogo, companyTel, companyMail};
        }

        return null;
    }

    public static WorkerResult checkResponse(DbConnection db, String url, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, url));

        int status = checkStatus(json, db);
        if (status == 1) {
            return new WorkerResult(status);
        } else {
            return parseErrorMessage(json);
        }
    }
}
