package com.bravano.vvportal.parser;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;

import cn.syvevik.awBs2e4.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.growth.BabyGrowthRecord;
import com.bravano.vvportal.base.BaseInfoBean;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.dao.ClassroomDao;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.dao.ServiceLinkDao;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.model.ServiceRecord;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookDetailModel;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.Chapter;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.bookset.QrCodeHandler;
import com.bravano.vvportal.display.DisplayHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.bean.MicroLibKindChild;
import com.bravano.vvportal.microlib.bean.MicroSeriesItem;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.promo.event.PromoResultEvent;
import com.bravano.vvportal.purchase.BookPurchaseParser;
import com.bravano.vvportal.recharge.RechargeResultEvent;
import com.bravano.vvportal.vip.VipDialogEvent;
import com.bravano.vvportal.dialog.BroadcastHelper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseParser {

    private static List<MicroSeriesItem> parseComponents(JSONArray componentsArray) {
        List<MicroSeriesItem> list = new ArrayList<>();
        if (componentsArray != null) {
            int componentsCount = componentsArray.length();
            if (componentsCount != 0) {
                for (int m = 0; m < componentsCount; m++) {
                    JSONObject componentObject = componentsArray.optJSONObject(m);
                    int componentId = componentObject.optInt("component_id");
                    String identify = componentObject.optString("component_identify");
                    String componentName = componentObject.optString("component_name");
                    String componentComment = componentObject.optString("component_comment");
                    String componentPlaceholder = componentObject.optString("component_placehoder");
                    int componentType = componentObject.optInt("component_type");
                    int searchType = componentObject.optInt("search_type");
                    String searchScope = componentObject.optString("search_scope");
                    String searchConfig = componentObject.optString("search_config");
                    long createTime = componentObject.optLong("create_time");
                    long updateTime = componentObject.optLong("update_time");
                    int libraryId = componentObject.optInt("library_id");
                    int companyId = componentObject.optInt("company_id");
                    int channelId = componentObject.optInt("channel_id");
                    int groupId = componentObject.optInt("group_id");
                    int groupOrder = componentObject.optInt("group_order");
                    String channelCoverUrl = componentObject.optString("channel_cover_url");
                    JSONObject nameConf = componentObject.optJSONObject("name_conf");
                    String zh = "", yue = "", en = "", english_name = "";
                    if (nameConf != null) {
                        zh = nameConf.optString("name");
                        yue = nameConf.optString("desc");
                        en = nameConf.optString("content");
                        english_name = nameConf.optString("tag");
                    }
                    list.add(new MicroSeriesItem(
                            componentId,
                            identify,
                            componentName,
                            componentComment,
                            componentPlaceholder,
                            componentType,
                            searchType,
                            searchScope,
                            searchConfig,
                            createTime,
                            updateTime,
                            libraryId,
                            companyId,
                            channelId,
                            groupId,
                            groupOrder,
                            channelCoverUrl,
                            zh,
                            yue,
                            en,
                            english_name
                    ));
                }
            }
        }
        return list;
    }

    private static List<MicroLibKindChild> parseCategories(JSONArray categories, int grade) throws JSONException {
        List<MicroLibKindChild> list = new ArrayList<>();
        if (categories != null) {
            int categoriesCount = categories.length();
            for (int i = 0; i < categoriesCount; i++) {
                JSONObject category = categories.getJSONObject(i);
                int id = category.optInt("category_id");
                int parentCategoryId = category.optInt("parent_category_id");
                String code = category.optString("category_code");
                String name = category.optString("category_name");
                long updateTime = category.optLong("update_time");
                boolean hasChildren;
                JSONArray childArray = category.optJSONArray("child");
                List<MicroLibKindChild> children;
                if (childArray == null || childArray.length() == 0) {
                    hasChildren = false;
                    children = new ArrayList<>();
                } else {
                    hasChildren = true;
                    children = parseCategories(childArray, grade);
                }
                list.add(
                        new MicroLibKindChild
                                (id,
                                        parentCategoryId,
                                        grade,
                                        code,
                                        name,
                                        updateTime,
                                        children,
                                        i,
                                        hasChildren ? MicroLibKindChild.TYPE_WITH_CHILDREN : MicroLibKindChild.TYPE_LEAF)
                );
            }
        }
        return list;
    }

    private static void applyBaseServerTime(BaseInfoBean bean) {
        if (bean.time != 0) {
            AppPrefs.setServerTime(bean.time);
            syncServerTime(BaseApplication.instance.serverTime = bean.time);
        }
    }

    private static void clearUserCache(DbConnection db) {
        int id = ClassroomDao.getInstance().countClassrooms(db);
        normalizeType(id);
        ClassroomDao.getInstance().clearClassrooms(db);
        ServiceLinkDao.getInstance().clearLinks(db);
        BaseApplication.instance.userCache = null;
    }

    public static void saveSeriesBooks(DbConnection db, DatabaseSession session, String result) throws JSONException {
        JSONObject obj = parseJson(result);

        if (checkStatus(obj, db) == 1) {
            JSONArray books = obj.optJSONArray("list");

            if (books == null) return;

            int n = books.length();

            if (n == 0) return;

            ArrayList<Series> list = new ArrayList<>();
            JSONObject seriesObj;
            JSONArray seriesBookJA;

            for (int i = 0; i < n; i++) {
                seriesObj = books.optJSONObject(i);
                JSONObject detail = seriesObj.optJSONObject("series");

                if (detail != null) {
                    Series series = parseSeries(db, session, detail);
                    seriesBookJA = seriesObj.optJSONArray("book");
                    series.webBooks = BookSetUtils.isSeriesType(series.type) ? parseBookList(db, obj.optJSONArray("web") != null ? obj.optJSONArray("web") : seriesBookJA) :
                            new ArrayList<>();
                    series.seriesBooks = parseItems(db, session, seriesBookJA);
                    fillSeriesInfo(series);
                    list.add(series);
                }
            }
            db.beginTransaction();
            try {
                for (Series series : list) {
                    BookProductDao.getInstance().saveProduct(db, series.book, series);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            db.beginTransaction();
            try {
                for (Series series : list) {
                    ContentDao.getInstance().saveSeriesWebUrls(db, series, false);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            ContentDao.getInstance().saveSeries(db, list);
            if (!list.isEmpty()) {
                BroadcastHelper.sendUpdate();
            }
        }
    }


    public static void saveMessages(DbConnection db, DatabaseSession session, String result, boolean force, int classroomId, int renewTime) throws JSONException {
        ArrayList<Chapter> c = parseMessages(db, session, result, force, classroomId, renewTime);
        ContentDao.getInstance().saveMessages(db, c, classroomId);
    }


    public static void showPromoPopup(DbConnection db, String result, Map<String, String> params) throws IOException {
        String s = decryptResponse(params, result);
        JSONObject obj = parseJson(s);
        if (checkStatus(obj, db) == 1) {
            String url = obj.optString("url");
            String name = obj.optString("d_name");
            Resources res = BaseApplication.instance.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, R.mipmap.ic_launcher, options);
            options.inJustDecodeBounds = false;
            float qrWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, DisplayHelper.getDisplayMetrics());
            options.inSampleSize = Math.round((float) options.outWidth / qrWidth);
            Bitmap logo = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher, options);
            Bitmap bitmap = QrCodeHandler.encodeQrCode(url, logo);
            EventBus.getDefault().post(new PromoResultEvent(true, url, name, bitmap));
        } else {
            EventBus.getDefault().post(new PromoResultEvent(false, null, null, null));
        }
    }


    private static void setCurrentUser(UserInfo item) {
        if (item != null) {
            BaseApplication.instance.setCurrentUser(item);
        }
    }


    public static Object[] parseUserLogin(Map<String, String> params, String result) throws IOException {

        JSONObject obj = parseJson(decryptResponse(params, result));

        UserInfo user = null;
        int code = getStatusCode(obj);

        if (code == 1 || code == 1216) {
            JSONObject userJO = obj.optJSONObject("user");
            user = parseUser(userJO, System.currentTimeMillis());
            user.path = user.tag;
        }

        return new Object[]{user, code};
    }


    public static int saveServices(DbConnection db, String result, int type) throws JSONException {
        JSONObject obj = parseJson(result);
        int code = checkStatus(obj, db);

        if (code == 1) {
            ClassroomDao.getInstance().updateClassroomStatus(db, 9);
            JSONArray jList = obj.optJSONArray("list");
            if (jList == null) {
                return code;
            }
            int len = jList.length();
            if (len == 0) return code;
            ArrayList<ServiceRecord> services = new ArrayList<>();
            JSONObject jo;

            for (int i = 0; i < len; i++) {
                jo = jList.getJSONObject(i);
                if (jo == null) continue;
                int serviceId = jo.optInt("service_id");
                long signedTime = jo.optLong("signed_time");
                String title = jo.optString("cmn_title");
                String creator = jo.optString("cmn_describe");
                String url = jo.optString("url");
                int serviceType = jo.optInt("service_type");
                ServiceRecord service = new ServiceRecord(serviceId, type, title, signedTime, creator, url, 1, serviceType);
                services.add(service);
            }
            ContentDao.getInstance().saveServiceList(db, services, type);
        }

        return code;
    }


    public static int handleRecharge(String result, Map<String, String> params) throws IOException {
        String s = decryptResponse(params, result);
        JSONObject obj = parseJson(s);
        int code = getStatusCode(obj);

        if (code == 1) {
            saveUser(obj);
            EventBus.getDefault().post(new RechargeResultEvent(true, null));
        }

        return code;
    }


    public static AppInfoBean parseAppInfo(String s) throws JSONException {
        JSONObject o = new JSONObject(s);

        long serverTime = o.optLong("time");
        int status = o.optInt("status");
        JSONObject errorMessage = o.optJSONObject("errorMessage");

        int appId = o.optInt("app_id");
        int appTypeId = o.optInt("app_type_id");
        int pageShowType = o.optInt("page_show_type");
        int appScanningStatus = o.optInt("app_scanning_status");
        int appMessageStatus = o.optInt("app_message_status");
        String appBackColor = o.optString("app_backcolor");
        String appLoginCoverUrl = o.optString("app_login_cover_url");
        int appLoginPageStatus = o.optInt("app_login_page_status");

        int appDisplayStyle = o.optInt("display_style");

        String androidForceVersion = o.optString("app_force_version");
        String androidAdviceVersion = o.optString("app_advice_version");
        int androidUpdateStatus = o.optInt("app_update_status");

        String androidShareUrl = o.optString("and_share_url");

        int appSearchStatus = o.optInt("app_search_status");
        String appSearchTipText = o.optString("app_search_tip_text");
        int relOtherAppId = o.optInt("rel_other_app_id");
        int relOtherPageId = o.optInt("rel_other_page_id");
        int appChannelStatus = o.optInt("app_channel_status");
        int relOtherCompanyId = o.optInt("rel_other_company_id");

        int learningReportStatus = o.optInt("learn_report_status");
        String learningReportUrl = o.optString("learn_report_url");
        int rechargeStatus = o.optInt("is_recharge");
        JSONArray pages = o.optJSONArray("page");

        int showInAppWebViewStatus = o.optInt("and_web_open_status",1);
        String appHtmlDomain = o.optString("app_html_domain");
        int supportWXLogin = o.optInt("sd_app_wx_auto_register");
        String otherCoinName = o.optString("otherCoinName");
        JSONObject configObj = o.optJSONObject("config");

        JSONObject appAdTacticsObj = o.optJSONObject("app_advertisement_tactics");

        JSONArray advertisementArray = o.optJSONArray("advertisement");
        String assignmentUrl = o.optString("assignment_url");
        int assignmentStatus = o.optInt("assignment_status");
        JSONArray assignmentArray = o.optJSONArray("assignment");
        int appMark = o.optInt("app_mark",2);
        // quizStatus 个性化学习是否开启
        int quizStatus = o.optInt("personalization_status");
        int isTeachShow = o.optInt("grade_status");
        int isStudentNumberShow = o.optInt("student_number_status");
        String userAgreementUrl = o.optString("user_agreement_url");
        String privacyPolicyUrl = o.optString("privacy_policy_url");
        String tradingItemsUrl = o.optString("trading_items_url");
        String feedbackUrl = o.optString("feedback_url");
        int maxSendCount = o.optInt("stat_send_num", 5);
        String appAgreementPrivacyUrl = o.optString("agreement_privacy_url");
        int appAgreementPrivacyStatus = o.optInt("agreement_privacy_status");

        String vipAgreementUrl = o.optString("vip_agreement_url");
        String vipManualUrl = o.optString("vip_manual_url");
        String vipBookIcon = o.optString("vip_book_icon");


        int loginWay = o.optInt("login_way", 1);
        int langStatus = o.optInt("org_status", 0);

        JSONArray menuArray = o.optJSONArray("menu_list");
        List<AppInfoBean.MenuEntry> menuEntryList = new ArrayList<>();

        if (menuArray != null) {
            for (int i = 0, len = menuArray.length(); i < len; i++) {
                JSONObject mEntryObj = menuArray.optJSONObject(i);
                if (mEntryObj == null) continue;
                menuEntryList.add(new AppInfoBean.MenuEntry(
                        mEntryObj.optInt("menu_id"),
                        mEntryObj.optString("menu_name"),
                        mEntryObj.optInt("menu_type"),
                        mEntryObj.optString("url")
                ));
            }
        }

        List<AppInfoBean.Tab> tabs = new ArrayList<>();

        if (pages != null) {
            for (int i = 0, len = pages.length(); i < len; i++) {
                JSONObject pageObj = pages.optJSONObject(i);
                if (pageObj == null) continue;
                tabs.add(new AppInfoBean.Tab(
                        pageObj.optInt("page_id"),
                        pageObj.optString("page_name"),
                        pageObj.optInt("page_show_type"),
                        pageObj.optInt("display_style_id")
                ));
            }
        }

        AppInfoBean.Contact contact = new AppInfoBean.Contact(
                configObj.optString("speedUrl"),
                configObj.optString("shareUrl"),
                configObj.optString("speedOss2Url")
        );

        AppInfoBean.Schedule schedule = new AppInfoBean.Schedule(
                appAdTacticsObj.optInt("bgcall"),
                appAdTacticsObj.optInt("reopen"),
                appAdTacticsObj.optLong("bgduration")
        );

        List<AppInfoBean.Attachment> attachments = new ArrayList<>();

        if (advertisementArray != null) {
            for (int i = 0, len = advertisementArray.length(); i < len; i++) {
                JSONObject mAtmObj = advertisementArray.optJSONObject(i);
                if (mAtmObj == null) continue;

                JSONObject imgUrlObj = mAtmObj.optJSONObject("image_url");

                if (imgUrlObj == null) continue;

                AppInfoBean.Attachment.Source source = new AppInfoBean.Attachment.Source(
                        imgUrlObj.optString("t1"),
                        imgUrlObj.optString("t2"),
                        imgUrlObj.optString("t3")
                );

                AppInfoBean.Attachment atmt = new AppInfoBean.Attachment(
                        mAtmObj.optString("url"),
                        source,
                        mAtmObj.optLong("duration"),
                        mAtmObj.optInt("skip_status"),
                        mAtmObj.optInt("link_status"),
                        mAtmObj.optInt("logo_status"),
                        mAtmObj.optString("logo_url"),
                        mAtmObj.optInt("memo")
                );

                attachments.add(atmt);
            }
        }

        List<AppInfoBean.SectionItem> list = parseAssignments(assignmentArray);

        return new AppInfoBean(serverTime, status, errorMessage, appId, appTypeId,
                pageShowType, appScanningStatus, appMessageStatus, appBackColor, appLoginCoverUrl,
                appLoginPageStatus, appDisplayStyle, androidForceVersion, androidAdviceVersion, androidUpdateStatus,
                androidShareUrl, appSearchStatus, appSearchTipText, relOtherAppId, relOtherPageId, appChannelStatus,
                relOtherCompanyId, learningReportStatus, learningReportUrl, rechargeStatus, tabs, showInAppWebViewStatus,
                appHtmlDomain, supportWXLogin, otherCoinName, contact, schedule, attachments, assignmentUrl,
                assignmentStatus, list, appMark, quizStatus, isTeachShow, isStudentNumberShow, userAgreementUrl,
                privacyPolicyUrl, tradingItemsUrl, maxSendCount, feedbackUrl, menuEntryList, appAgreementPrivacyStatus,
                appAgreementPrivacyUrl, vipBookIcon, vipManualUrl, vipAgreementUrl, loginWay, langStatus);
    }

    public static BookDetailModel queryCachedPage(Pair<String, Map<String, String>> p) {
        DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
        DbConnection db = BookDbManager.getInstance().openDatabase();
        BookDetailModel model = null;
        try {
            model = loadBook(db, session, decryptResponse(p.second, p.first), true);

            if (model.book != null && model.book.tag != null) {
                int status = BookProductDao.getInstance().getProductStatus(db, model.book.tag.id);
                if (status == 2)
                    model.book.setFlag(true);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            BookDbManager.getInstance().closeDatabase();
        }
        return model;
    }

    public static WorkerResult parseResult(DbConnection db, String result, Map<String, String> params) throws IOException {
        String s = decryptResponse(params, result);
        JSONObject obj = parseJson(s);
        int statCode = checkStatus(obj, db);

        if (statCode != 1) {
            if (statCode == 1215) {
                return new WorkerResult(statCode);
            } else {
                return parseErrorMessage(obj);
            }
        }

        return new WorkerResult(statCode);
    }

    private static String lessonName(JSONObject jo) {
        String name = jo.optString("lesson_name");
        if (TextUtils.isEmpty(name)) {
            return jo.optString("name");
        }
        return name;
    }

    public static ArrayList<BookItem> loadBooks(DbConnection db, DatabaseSession session, String content) throws JSONException {
        JSONObject obj = parseJson(content);
        ArrayList<BookItem> i = null;
        if (checkStatus(obj, db) == 1) {
            JSONArray jA = obj.optJSONArray("book");
            i = parseItems(db, session, jA);
        }

        if (i == null) {
            i = new ArrayList<>();
        } else {
            BroadcastHelper.sendUpdate();
        }
        return i;
    }


    private static ArrayList<Chapter> parseMessages(DbConnection db, DatabaseSession session, String s, boolean force, int classroomId, int renewTime) throws JSONException {
        JSONObject o = parseJson(s);
        int status = handleStatus(db, o, force);
        ArrayList<Chapter> list = new ArrayList<>();

        if (status == 1) {
            AppPrefs.setMsgTime(classroomId, o.optLong("time"));
            JSONArray messages = o.optJSONArray("message");
            if (messages == null) {
                return list;
            }

            HashMap<String, Integer> typeMap = new HashMap<>();
            StringBuilder bookPaths = new StringBuilder();
            HashMap<String, String> bookMap = new HashMap<>();
            HashMap<String, String> seriesMap = new HashMap<>();
            HashMap<String, String> pendingBookMap = new HashMap<>();
            HashMap<String, String> pendingSeriesMap = new HashMap<>();

            boolean gotAuthority = false;
            boolean showDialog = false;

            for (int i = 0; i < messages.length(); i++) {

                JSONObject oo = messages.getJSONObject(i);

                int messageId = oo.optInt("message_id");
                String content = oo.optString("message_content");
                String title = oo.optString("message_title");
                long sendTime = oo.optLong("send_time");
                int bookPathType = normalizeType(oo.optInt("accessory_type_id"));
                String imgId = oo.optString("accessory_content");
                int bookAddType = oo.getInt("has_bookshelf");
                String code = parseCodeString(oo, bookPathType);
                int periodId = oo.optInt("item_period_id");
                BookDetail series = parseBookOrSeries(db, session, oo, bookPathType, bookMap, seriesMap);
                gotAuthority = isFlaggedOrPresent(gotAuthority, series);
                BookStateListener bookStateListener = BookPurchaseParser.resolveStatus(series, periodId);
                boolean isAutoActive = oo.optInt("is_auto_active") == 1;
                boolean hasAttach = !TextUtils.isEmpty(code);

                if (hasAttach && Chapter.isValidType(bookPathType)) {
                    showDialog = true;
                }

                if (canAccess(bookPathType, series)) {
                    Chapter chapter = new Chapter(
                            messageId,
                            content,
                            title,
                            sendTime,
                            bookPathType,
                            imgId,
                            code,
                            series,
                            1,
                            classroomId,
                            renewTime,
                            bookStateListener
                    );
                    list.add(chapter);
                }
                // collects the attached books and series that are to go onto the bookshelf
                collectBookshelfItem(db, list, bookMap, seriesMap, pendingBookMap, pendingSeriesMap, bookAddType,
                        hasAttach, bookPaths, typeMap, isAutoActive);
            }
            dispatchBookshelfItems(list, gotAuthority, bookPaths, typeMap, bookMap, seriesMap, pendingBookMap,
                    pendingSeriesMap);

            if (showDialog) {
                EventBus.getDefault().post(new VipDialogEvent());
            }


        }
        return list;
    }


    private static List<BabyGrowthRecord> parseBabyList(JSONArray ja) throws JSONException {
        int len;
        List<BabyGrowthRecord> babyGrowthList = new ArrayList<>();
        if (ja != null && (len = ja.length()) != 0) {
            JSONObject jo;
            for (int i = 0; i < len; i++) {
                jo = ja.getJSONObject(i);
                babyGrowthList.add(parseBabyRecord(jo));
            }
        }
        return babyGrowthList;
    }

    private static void applyPageEntries(AppInfoBean bean) {
        if (bean.tabs != null && !bean.tabs.isEmpty()) {
            for (AppInfoBean.Tab t : bean.tabs) {
                if (t.isNoteType()) {
                    AppPrefs.setPageRecName(t.tabTitle);
                } else if (t.isExamType()) {
                    AppPrefs.setPageDisName(t.tabTitle);
                } else if (t.isLessonType()) {
                    AppPrefs.setPageBsName(t.tabTitle);
                    BaseApplication.instance.currentPageName = t.tabTitle;
                } else if (t.isQuizType()) {
                    AppPrefs.setPagePerName(t.tabTitle);
                }
            }
        }
    }
}
