/*
 * Turns JSON responses from the server into books, series, channels, lessons, orders, users, baby
 * records and micro-library items, then writes them into local DAOs, databases, preferences and
 * BaseApplication fields. Many entry points first run decryptResponse, which checks the body,
 * decodes it with a header-derived signature and inflates it. The usual path is parseJson, which
 * also records the server time, then a status helper that may switch to the guest user or
 * broadcast an invalid book, and only then the parsing and saving. The shared state lives outside
 * the class: BaseApplication.instance holds the current user, server time and app config, and the
 * DAOs hold what was parsed. Several public methods run on the RxJava io scheduler, open and close
 * their own database connections, and report results through EventBus events instead of return
 * values.
 */
package com.bravano.vvportal.parser;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.content.ContentValues;
import android.graphics.Color;
import android.util.Base64;
import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.growth.BabyGrowthRecord;
import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.course.card.bean.CollectionCount;
import com.bravano.vvportal.database.dao.GrowthRecordDao;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.dao.PageNameDao;
import com.bravano.vvportal.database.dao.UserDataDao;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.GradeBook;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.UserMessage;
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
import com.bravano.vvportal.record.ReadRecordDao;
import com.bravano.vvportal.record.PreviousRecordDao;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.database.entity.BookKind;
import com.bravano.vvportal.database.table.dao.BookIntroDao;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.table.kind.BookKindDao;
import com.bravano.vvportal.device.DeviceUtils;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.loader.BookDownloadManager;
import com.bravano.vvportal.loader.ThirdPartyLogin;
import com.bravano.vvportal.microlib.cache.trial.TrialCache;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.model.BookDetailModel;
import com.bravano.vvportal.model.ProgressInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.SubOrder;
import com.bravano.vvportal.model.TrialInfo;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.recharge.RechargeItem;
import com.bravano.vvportal.record.RecordHelper;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.course.entity.CourseTemplate;
import com.bravano.vvportal.course.entity.CourseTemplateRef;
import com.bravano.vvportal.course.entity.CourseTemplateStat;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao.CourseTemplateRefDao;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.dialog.TextFormatter;
import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.event.CourseTemplateEvent;
import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.bean.MicroSeriesItem;
import com.bravano.vvportal.microlib.bean.MixIntro;
import com.bravano.vvportal.microlib.bean.SearchResultItem;
import com.bravano.vvportal.microlib.cache.ChannelDao;
import com.bravano.vvportal.model.ChannelStyle;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;
import com.bravano.vvportal.bean.BaseInfoBean;
import com.bravano.vvportal.database.insert.BookInsertDao;
import com.bravano.vvportal.database.dao.media.ExpandInfoDao;
import com.bravano.vvportal.database.entity.ExpandInfo;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.dict.main.data.DatabaseDictMain;
import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;
import com.bravano.vvportal.dict.main.data.dao.ServerTimeOffsetDao;
import com.bravano.vvportal.favorite.data.bean.CollectGroup;
import com.bravano.vvportal.favorite.data.bean.CollectTarget;
import com.bravano.vvportal.favorite.data.bean.FavBookIds;
import com.bravano.vvportal.helper.BookStateUpdater;
import com.bravano.vvportal.microlib.cache.dao.MicroLibItemDao;
import com.bravano.vvportal.microlib.cache.dao.MicroLibKindDao;
import com.bravano.vvportal.microlib.cache.dao.MicroLibLoadDao;
import com.bravano.vvportal.microlib.event.MicroLibKindEvent;
import com.bravano.vvportal.microlib.model.ExtendField;
import com.bravano.vvportal.microlib.model.MicroLibKindGroup;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.ProductInfo;
import com.bravano.vvportal.model.ServiceRecord;
import com.bravano.vvportal.multimedia.util.MediaLayoutHelper;
import cn.syvevik.awBs2e4.R;
import com.bravano.vvportal.database.dao.book.BookSync;
import com.bravano.vvportal.database.dao.media.CourseTemplateSync;
import com.bravano.vvportal.database.dao.media.DownloadTimeSync;
import com.bravano.vvportal.database.dao.media.MediaSync;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.dialog.SearchTextUtil;
import com.bravano.vvportal.event.PromoResultEvent;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.loader.BookDetailWorker;
import com.bravano.vvportal.microlib.bean.MicroPage;
import com.bravano.vvportal.microlib.cache.channel.ChannelPageCache;
import com.bravano.vvportal.microlib.cache.store.MicroLibCache;
import com.bravano.vvportal.microlib.cache.store.MicroPageCache;
import com.bravano.vvportal.microlib.event.MicroGroupEvent;
import com.bravano.vvportal.microlib.event.MicroPageListEvent;
import com.bravano.vvportal.microlib.event.MicroSearchEvent;
import com.bravano.vvportal.microlib.event.MicroSyncEvent;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.course.bean.entity.LessonStar;
import com.bravano.vvportal.course.event.CourseDetailLoadedEvent;
import com.bravano.vvportal.database.ADDatabase;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao.AdPositionDao;
import com.bravano.vvportal.database.dao.book.BookCleanupDao;
import com.bravano.vvportal.database.entity.AdEntity;
import com.bravano.vvportal.database.entity.AdPositionEntity;
import com.bravano.vvportal.database.entity.AdTactics;
import com.bravano.vvportal.event.CourseRefreshEvent;
import com.bravano.vvportal.microlib.cache.manager.MicroLibCacheManager;
import com.bravano.vvportal.microlib.event.MicroLibEvent;
import com.bravano.vvportal.model.BookShelfItem;
import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import com.bravano.vvportal.database.dao.ServiceLinkDao;
import com.bravano.vvportal.bookset.QrCodeHandler;
import com.bravano.vvportal.display.DisplayHelper;
import com.bravano.vvportal.microlib.bean.MicroLibKindChild;
import com.bravano.vvportal.recharge.RechargeResultEvent;
import com.bravano.vvportal.vip.VipDialogEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.bravano.vvportal.database.dao.GradeBookDao;
import com.bravano.vvportal.database.dao.GradeDao;
import com.bravano.vvportal.database.dao.GroupBookDao;
import com.bravano.vvportal.database.dao.GroupDao;
import com.bravano.vvportal.database.dao.sqlite.AttachmentDao;
import com.bravano.vvportal.database.dao.BabyDao;
import com.bravano.vvportal.database.dao.AppTabDao;
import com.bravano.vvportal.dict.main.data.bean.DictBook;
import com.bravano.vvportal.goods.model.GoodsBuyItem;
import com.bravano.vvportal.group.bean.GroupInfoResult;
import com.bravano.vvportal.login.model.LoginResult;
import com.bravano.vvportal.model.GradeBookItem;
import com.bravano.vvportal.model.GradeInfo;
import com.bravano.vvportal.model.GroupBookLink;
import com.bravano.vvportal.model.GroupMember;
import com.bravano.vvportal.prefs.PortalPrefs;
import com.bravano.vvportal.preference.ThemePrefs;
import com.bravano.vvportal.promo.model.CashRecord;
import com.bravano.vvportal.card.group.bean.CardGroup;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.database.course.CourseConfig;
import com.bravano.vvportal.database.dao.AssignmentRecordDao;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.dict.main.data.dao.DictMainDao;
import com.bravano.vvportal.event.PromoWalletUpdatedEvent;
import com.bravano.vvportal.model.BookCustomField;
import com.bravano.vvportal.preference.ResourceCache;
import com.bravano.vvportal.promo.dao.CashRecordDao;
import com.bravano.vvportal.promo.dao.PromoWalletDao;
import com.bravano.vvportal.promo.dao.RebateRecordDao;
import com.bravano.vvportal.promo.model.PromoWallet;
import com.bravano.vvportal.recharge.CoinWare;
import com.bravano.vvportal.recharge.CoinWareEvent;
import com.bravano.vvportal.record.RecordSyncConfigBean;
import com.bravano.vvportal.record.RecordSyncConfigDao;
import com.bravano.vvportal.statistic.domain.StatisticDomain;
import com.bravano.vvportal.statistic.domain.StatisticDomainDao;
import com.bravano.vvportal.training.datasource.BookInfoResp;
import com.bravano.vvportal.training.datasource.TrainingBean;
import com.bravano.vvportal.bookset.CacheFiles;
import com.bravano.vvportal.vip.VipCard;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.InflaterInputStream;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

// Turns server JSON responses into domain objects and runs the related sync steps.
// Applies server responses for books, series, channels, micro-library pages, search results and
// promotions to the local database and posts the outcomes as events.
public final class ApiResponseParser {
    /**
     * Leaves book type 3 unchanged and maps every other value through BookSetUtils.toItemType.
     * parseMessages runs the message accessory type through it before parseBookOrSeries tests the
     * result against 1 and 2, so the mapping decides which branch a message attachment takes.
     */
    private static int normalizeType(int bookType) {
        return bookType != 3 ? BookSetUtils.toItemType(bookType) : bookType;
    }

    /**
     * Returns the largest sortOrder among the items whose MediaItem.type equals the first
     * argument, or -1 when the list is empty or nothing matches. Example: items with types 2, 2, 3
     * and sort orders 4, 7, 9, asked for type 2, give 7. parseBookResource passes its maxOrder
     * value as this type argument.
     */
    private static int findMaxOrder(int type, List<MediaItem> allLessonList) {
        int ret = -1;
        for (MediaItem m : allLessonList) {
            if (m.type == type) {
                int compare = m.sortOrder;
                ret = compare > ret ? compare : ret;
            }
        }
        return ret;
    }

    /**
     * Reads only the status of a body that arrives in plain form in response.first, with no
     * decryption. getStatusCode is used, so a 1215 status never clears the user cache here, but
     * 4012 still sends the book_invalid broadcast. A JSONException that reaches the catch is
     * printed and gives Integer.MIN_VALUE instead of a status.
     */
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

    /**
     * Handles a bookshelf record response. checkStatus runs first, so a 1215 status switches to
     * the guest member before the caller sees the code. Only on status 1 are the preference flag,
     * the sync time for slot 5 and the "record" array processed. The array goes to syncBookItems
     * with bookSource as the shelf id, and the status is returned either way.
     */
    public static int handleRecordResult(DbConnection conn, String jsonData, int bookSource) throws JSONException {
        JSONObject root = parseJson(jsonData);

        int status = checkStatus(root, conn);

        if (status == 1) {

            // The guard writes the preference only when it does not already hold 2, so repeated
            // successful syncs do not rewrite it.
            if (AppPrefs.getVersion219Stuff() != 2) AppPrefs.setVersion219Stuff(2);

            UserDataDao.getInstance().updateSyncTime(conn, 5);

            JSONArray recordArray = root.optJSONArray("record");
            // A missing "record" array still leaves the sync time updated above; only the product
            // sync is skipped.
            if (recordArray != null) {
                syncBookItems(conn, recordArray, bookSource);
            }

        }

        return status;
    }

    /**
     * Applies a decrypted buy or activation result. Each "ret" entry's buyRecords are parsed into
     * bookItemList, which keeps growing across entries and skips items already in it. With
     * isBuySeries, the QrResult promo fields are updated, the entry's status is returned and the
     * loop ends after the first entry. Otherwise each entry marks its chapter as bought through
     * applyBookStatus, and the result becomes -11111 once any entry had status 1 or 4005;
     * syncPendingBooks tests for that value. Integer.MIN_VALUE comes back when "ret" is missing,
     * or when no entry sets a result.
     */
    public static int parseBuyResult(DbConnection conn, String jsonData, QrResult qr, boolean isBuySeries, ArrayList<UserMessage> chapterList, HashMap<String, Integer> buyChapterMap, Map<String, String> decryptParams) throws IOException, JSONException {

        int ret = Integer.MIN_VALUE;

        String ret_str = decryptResponse(decryptParams, jsonData);

        JSONObject root = parseJson(ret_str);

        // The status returned by checkStatus is not used; the call is there for its side effects
        // on 1215 and 4012.
        checkStatus(root, conn);

        // The response's userId is handed to parseBookItems as its shelfId, which parseItem in
        // turn receives as the ProductInfo type argument.
        int userId = root.optInt("userId");

        JSONArray array = root.optJSONArray("ret");
        if (array != null) {
            int arrayCount = array.length();

            ArrayList<ProductInfo> bookItemList = new ArrayList<>();
            for (int i = 0; i < arrayCount; i++) {
                JSONObject obj = array.getJSONObject(i);

                int itemPeriodId = obj.optInt("itemPeriodId");
                String periodLabelName = obj.optString("code");

                int status = obj.optInt("status");

                int isExistBuySeries = obj.optInt("is_exist_buy_series");

                JSONArray buyRecordsArray = obj.optJSONArray("buyRecords");

                // existShelfTag true makes parseItem skip its company check, so records bought
                // under another company are kept in this path.
                parseBookItems(conn, bookItemList, buyRecordsArray, userId, true);

                if (isBuySeries) {
                    // itemPeriodId is matched against each parsed state listener's id to choose
                    // QrResult.promoType, and is_exist_buy_series decides the promo result for
                    // book items.
                    updateBookFlag(qr, bookItemList, itemPeriodId, isExistBuySeries);
                    ret = status;
                } else {
                    // Argument order here is status, code, chapters, index map, series flag;
                    // applyBookStatus tests the first against 1 and 4005, looks the code up in the
                    // map and compares the last with 2.
                    applyBookStatus(status, periodLabelName, chapterList, buyChapterMap, isExistBuySeries);
                    if (status == 1 || status == 4005) {
                        ret = -11111;
                    }
                }

                // In series mode the loop stops after the first entry, so later "ret" entries are
                // neither parsed nor applied.
                if (i == 0 && isBuySeries) break;

            }
        }

        return ret;
    }

    /**
     * Saves the growth record the caller passed in, not one read from the response, and only when
     * the decrypted response reports status 1. The status is returned whatever it is, and no cache
     * clearing happens because getStatusCode is used.
     */
    public static int applyPromoResult(DbConnection conn, String body, Map<String, String> promoParams, BabyGrowthRecord record) throws IOException {

        JSONObject root = parseJson(decryptResponse(promoParams, body));

        int status = getStatusCode(root);

        if (status == 1) GrowthRecordDao.getInstance().saveRecord(conn, record);

        return status;
    }

    /**
     * Applies the decrypted app configuration. parseJsonAndSync with false stores the server time
     * in AppPrefs and BaseApplication but does not insert a ServerTimeOffset row. On status 1,
     * seven values must all be present: appType and companyId not -1, and the three identifier and
     * name strings plus both config URLs non-empty. If any is missing, Integer.MIN_VALUE comes
     * back and nothing is saved; otherwise the config goes to UserDataDao, AppPrefs and
     * BaseApplication.appConfig. The label parameter is not read.
     */
    public static int parseAppConfig(DbConnection conn, Map<String, String> params, String responseString, String token, String deviceToken, String label) throws IOException {
        String ret_str = decryptResponse(params, responseString);
        JSONObject root = parseJsonAndSync(ret_str, false);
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

            // Both URLs start empty, so a response without the "config" object fails the check
            // below and returns Integer.MIN_VALUE.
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
                // Returning before any save keeps the stored configuration and appConfig unchanged
                // when the response is incomplete.
                return Integer.MIN_VALUE;
            }

            saveAppConfig(conn, appType, companyId, companyIdentifier, appIdentifier, coinName, speedUrl, shareUrl);

            // The token, device token and token_time are stored only after the required fields
            // passed the check.
            AppPrefs.saveAppIdentity(token, deviceToken, tokenTime);

            // Only an explicit token_is_exist of -1 clears the statistics session; a missing field
            // reads as 0 through optInt and leaves the session alone.
            if (tokenExpired == -1) {
                StatisticLogger.clearSession();
            }

            BaseApplication.instance.appConfig.setShareUrl(shareUrl);
            BaseApplication.instance.appConfig.setSpeedUrl(speedUrl);
            BaseApplication.instance.appConfig.setCompanyInfo(companyId, companyIdentifier, appIdentifier, coinName);
            // The stored app type is what AppInitializer.resolveEnterpriseState derives from
            // appType and pageShowType, not the raw appType saved through saveAppConfig above.
            AppPrefs.saveAppType(AppInitializer.resolveEnterpriseState(appType, appShowType));
        }
        return status;
    }

    /**
     * Status check with the invalid-book broadcast enabled; deleteUserCache decides whether 1215
     * clears the user cache.
     */
    public static int handleStatus(DbConnection conn, JSONObject root, boolean deleteUserCache) {
        return handleStatusCode(conn, root, deleteUserCache, true);
    }

    /**
     * Reads "status", 0 when it is missing, and runs at most one side effect. With
     * deleteUserCache, 1215 clears the logged-in users and service links and switches to the guest
     * member. Otherwise, with broadcastInvalidBook, 4012 sends a "book_invalid" broadcast. Because
     * of the else-if, a 1215 status never broadcasts. conn is only used on the 1215 path, which is
     * why getStatusCode can pass null together with deleteUserCache false.
     */
    public static int handleStatusCode(DbConnection conn, JSONObject root, boolean deleteUserCache, boolean broadcastInvalidBook) {
        int status = root.optInt("status");
        if (deleteUserCache && status == 1215) {
            clearUserCache(conn);
        } else if (broadcastInvalidBook && status == 4012) {
            BroadcastHelper.send(new Intent("book_invalid"));
        }
        return status;
    }

    /**
     * Status check for methods that hold a connection, with both side effects enabled: 1215 clears
     * the user cache and 4012 broadcasts.
     */
    private static int checkStatus(JSONObject root, DbConnection conn) {
        return handleStatus(conn, root, true);
    }

    /**
     * Appends one BookGroup per "category" entry that has open books or at least one child with
     * open books, and returns display_style, 0 when absent. Children come from the JSONArray
     * overload, which keeps only children whose open_book_count is non-zero. category_cover is
     * read from the outer object, so every group added by one call gets the same cover. Example:
     * an entry with open_book_count 0 whose two children also have 0 open books ends with an empty
     * child list and is skipped.
     */
    private static int parseCategories(JSONObject object, List<BookGroup> bookGroupList, int parentCatId, int parentCatType, String parentCatName, int parentLevel1, String parentIdentifier) throws JSONException {

        int style = object.optInt("display_style");
        String category_cover = object.optString("category_cover");

        JSONArray categoryArray = object.optJSONArray("category");
        if (categoryArray != null && (categoryArray.length() > 0)) {

            int count = categoryArray.length();
            for (int a = 0; a < count; a++) {

                // getJSONObject throws JSONException for an entry that is not an object, which
                // ends the whole parse; the null check below never sees such an entry.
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
                        // The parent's own ids are passed on as the children's group, sub-group
                        // and level-one fields, so each GradeBook records where it sits.
                        childlist = parseCategories(childCategoryArray, catId, parentCatId, parentCatType, parentCatName, parentLevel1, parentIdentifier);
                    }
                    // childlist stays null when there are no children; swapping in an empty list
                    // keeps the isEmpty test below and the BookGroup's child list non-null.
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

    /**
     * Record sync without a materialType (-1) and without a caller record to protect, so local
     * rows are compared with no grace offset and no media-type reset.
     */
    public static Pair<Integer, Pair<List<ReadRecord>, List<PreviousRecord>>> parseRecordSync(Pair<String, Map<String, String>> response, List<Integer> bkList) {
        return syncRecords(response, bkList, -1, null, null);
    }

    /**
     * Merges the server's reading records with the local ones and returns the status plus two
     * lists. materialRecordList becomes ReadRecord rows and previousMaterialList becomes
     * PreviousRecord rows. For each server row, the local copy is kept when its updateTime plus an
     * offset is at least the server's; otherwise the server copy is kept, and the winners are
     * inserted. A list stays null when its array is missing or the status is not 1. A
     * JSONException is logged and the lists built so far are returned, not yet re-read.
     */
    public static Pair<Integer, Pair<List<ReadRecord>, List<PreviousRecord>>> syncRecords(Pair<String, Map<String, String>> response, List<Integer> bkList, int materialType, PreviousRecord previous, ReadRecord record) {
        List<ReadRecord> finalList = null;
        List<PreviousRecord> previousList = null;
        int retcode = 0;
        try {
            JSONObject root = parseJson(response.first);
            int status = getStatusCode(root);
            retcode = status;
            if (status == 1) {
                // The root object itself holds the record arrays; there is no nested body object
                // in this response.
                JSONObject jsonObject = root;
                BaseApplication application = BaseApplication.instance;

                RecordDatabase database = RecordDatabase.getInstance(application);

                ReadRecordDao recordDao = database.recordDao();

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
                        // When the caller's record matches this row on user, book and lesson, that
                        // in-memory record is compared instead of the database row, so a change
                        // not yet written still takes part in the decision.
                        if (record == null || !(record.userId == r.userId && record.bookId == r.bookId && record.lessonId == r.lessonId)) {
                            currentRecord = recordDao.findRecord(r.userId, r.bookId, r.lessonId);
                        } else {
                            currentRecord = record;
                        }

                        // With no caller record and a media material type, the local row's
                        // updateTime is zeroed on the loaded object. The server copy then wins
                        // unless its own updateTime is 0 or less.
                        if (record == null && BookSetUtils.isMediaType(materialType) && currentRecord != null) {
                            currentRecord.updateTime = 0;
                        }

                        // A grace of 15 is added to the local time only when a caller record
                        // exists and the local copy is missing or not uploaded. Example: local 100
                        // not uploaded, server 112: 100 + 15 = 115 ≥ 112 keeps the local row;
                        // server 120 replaces it. Without a caller record the offset is 0 and ties
                        // keep the local row.
                        long offset = (record != null && (currentRecord == null || !currentRecord.isUploaded())) ? 15 : 0;

                        if (currentRecord != null && currentRecord.updateTime + offset >= r.updateTime)
                            temp.add(currentRecord);
                        else temp.add(r);

                    }

                    // Both the kept local rows and the accepted server rows are written back in
                    // one insertAll call.
                    recordDao.insertAll(temp);

                    // The returned list comes from a database query by the current user's id and
                    // bkList, not from the parsed rows. getCurrentUser() must be non-null here.
                    finalList = recordDao.findRecords(application.getCurrentUser().id, bkList);
                }

                JSONArray previousArray = jsonObject.optJSONArray("previousMaterialList");

                // The DAO is fetched even when previousMaterialList is absent; it is only used
                // inside the branch below.
                final PreviousRecordDao previousDao = database.previousDao();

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
                        // PreviousRecord rows are matched on user and book only; there is no
                        // lesson level, unlike ReadRecord.
                        if (previous == null || !(previous.userId == r.userId && previous.bookId == r.bookId)) {
                            p = previousDao.findRecord(r.userId, r.bookId);
                        } else {
                            p = previous;
                        }

                        // Same grace rule as for reading records: 15 is added only with a caller
                        // record whose local copy is missing or not uploaded.
                        long offset = (previous != null && (p == null || !p.isUploaded())) ? 15 : 0;

                        if (p != null && p.updateTime + offset >= r.updateTime) temp_previous.add(p);
                        else temp_previous.add(r);
                    }

                    previousDao.insertAll(temp_previous);

                    // As with the reading records, the returned previous list is re-read from the
                    // database for the current user and bkList.
                    previousList = previousDao.findRecords(application.getCurrentUser().id, bkList);
                }
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        Pair<List<ReadRecord>, List<PreviousRecord>> ret = new Pair<>(finalList, previousList);
        return new Pair<>(retcode, ret);
    }

    /**
     * Regular channel parse: isMicroLib is false, so the sync-time bookkeeping branch applies.
     */
    public static Pair<Integer, List<Channel>> parseChannelsFiltered(DbConnection conn, DatabaseSession session,
                                                                     String jsonString, int mId, int courseId, int bookId,
                                                                     int categoryId, String categoryName, int displayStyle) throws JSONException {
        return parseChannels(conn, session, jsonString, mId, courseId, bookId, categoryId, categoryName, false, displayStyle);
    }

    /**
     * Parses a channel page response. On status 1 the method first does bookkeeping selected by
     * mId and isMicroLib, then saves the ability and growth series ids, stores the page name and
     * parses "channel" into Channel objects. parseChannelList also saves those channels. courseId
     * and bookId become the channels' location type and id, categoryId and categoryName the
     * library id and identifier, and displayStyle the page index. A non-1 status returns the
     * status with a null list.
     */
    public static Pair<Integer, List<Channel>> parseChannels(DbConnection conn, DatabaseSession session, String jsonString, int mId, int courseId, int bookId, int categoryId, String categoryName, boolean isMicroLib, int displayStyle) throws JSONException {
        JSONObject root = parseJson(jsonString);
        int status = checkStatus(root, conn);

        if (status == 1) {

            // mId -1 skips all bookkeeping. In micro-library mode a channel is cached only when
            // categoryId is not -1. Otherwise mId -2 updates the course sync time for courseId and
            // bookId, and any other value updates the sync time of slot mId.
            if (mId != -1) {
                if (isMicroLib) {
                    // 缓存微课频道
                    if (categoryId != -1) {
                        MicroLibChannelDao.getInstance().saveChannel(
                                courseId, bookId, categoryId, categoryName, mId);
                    }

                } else {
                    if (mId == -2) UserDataDao.getInstance().updateCourseSyncTime(conn, courseId, bookId);
                    else UserDataDao.getInstance().updateSyncTime(conn, mId);
                }

            }
            applySeriesIds(root);
            JSONArray channelArray = root.optJSONArray("channel");
            String pageName = root.optString("page_name");
            String relPageName = root.optString("rel_page_name");

            // page_name is stored when AppModeChecker.isSecretCode(bookId) holds, rel_page_name
            // otherwise; both are "" when absent.
            PageNameDao.insertPageName(conn, courseId, bookId, !AppModeChecker.isSecretCode(bookId) ? relPageName : pageName);

            ArrayList<Channel> arrayList = parseChannels(conn, session, channelArray, courseId, bookId, categoryId, categoryName, displayStyle);

            return new Pair<>(status, arrayList);
        } else {
            return new Pair<>(status, null);
        }
    }

    /**
     * Builds BabyInfo from the user fields of a response. Due date and birthday are multiplied by
     * 1000, so 1000 in the response becomes 1000000; both are 0 when absent. The rare-disease text
     * is set after construction because the constructor has no slot for it, and record is attached
     * as the latest growth record.
     */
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

    /**
     * Reads the collection counts for one line/version pair. The URL template gets {app_id}
     * replaced with a fixed number and {ios:1 a:2} with "2". Then "{w or c}" becomes "c" in urlC
     * and "w" in urlW. null comes back unless the status is 1 and both collectionCntInfo and its
     * "list" exist; the card, test and wrongTest counts default to 0. A JSONException is logged
     * and also gives null.
     */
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
                    // A missing url leaves "" here, so both returned URLs are empty strings rather
                    // than null.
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

    /**
     * Builds a BookItem from one book object, or returns null when book_charge is 5 or
     * BookSetUtils.isSupportedType rejects book_type. Sale periods from period_e_book are parsed
     * first, and those whose isBought is still Integer.MIN_VALUE are saved and refreshed through
     * BookPurchaseParser. When findActivePeriod picks a period, its charge, prices, discount
     * window and trial replace the book's own values. Column books always get displayDetail 1,
     * while the raw display_detail, default 1, is kept in displayDetailFlag.
     */
    public static BookItem parseBook(DbConnection db, JSONObject bookObj) throws JSONException {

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

        // Both tests must pass; a charge of 5 drops the book even for a supported type, and the
        // method then returns null.
        if (price != 5 && BookSetUtils.isSupportedType(bookType)) {

            String coverUrl = bookObj.optString("book_cover_url");
            double realPrice = bookObj.optDouble("book_real_price");

            double basePrice = bookObj.optDouble("book_base_price");

            String brief = bookObj.optString("book_intr");
            long updateTime = bookObj.optLong("update_time");
            int bookPages = bookObj.optInt("book_page");
            // The reading position starts at progress 1, chapter 0 and page 0, and version at 1.0;
            // none of these is read from the response.
            int readProgress = 1;
            int readChapter = 0;
            int readPage = 0;

            long discountStartTime = bookObj.optLong("book_discount_start");
            long discountEndTime = bookObj.optLong("book_discount_end");
            double discountPrice = bookObj.optDouble("book_discount_price");

            int trial = bookObj.optInt("book_trial");
            int viewType = bookObj.optInt("book_view_type");
            float version = 1.0F;

            ArrayList<BookStateListener> goodsList = parseGoodsList(bookObj.optJSONArray("period_e_book"));
            for (BookStateListener g : goodsList) {
                // Integer.MIN_VALUE is the default parseGoodsList uses for a missing "payed"
                // field, so only periods without that field are saved here.
                if (g.isBought == Integer.MIN_VALUE) {
                    BookProductDao.getInstance().savePeriod(db, g);
                    BookPurchaseParser.applyPurchaseState(g);
                }
            }

            int column_is_over = bookObj.optInt("column_is_over", 0);
            // Column lessons are parsed for every supported type; for non-column books the
            // "column" array is usually absent and the list is empty.
            List<MediaItem> allLessonList = parseLessonList(bookObj.optJSONArray("column"), bookId, bookType);

            // Counts the lessons after parseLessonDetail dropped the rejected ones, so entries for
            // which MediaItem.isTypeFive holds are not counted.
            int total_course = allLessonList.size();

            int displayDetail;
            int rawDisplayDetail;

            // Column books keep the raw flag for displayDetailFlag but always use 1 for
            // displayDetail; other types use the raw value, 1 when the key is missing, for both.
            if (BookSetUtils.isColumn(bookType)) {
                rawDisplayDetail = bookObj.optInt("display_detail", 1);
                displayDetail = 1;
            } else {
                rawDisplayDetail = bookObj.optInt("display_detail", 1);
                displayDetail = rawDisplayDetail;
            }

            int base_saled = bookObj.optInt("book_base_saled");
            int saled_num = bookObj.optInt("book_saled_num");

            long listLastUpdateTime = bookObj.optLong("list_last_update_time", -1);

            BookStateListener periodEntity = BookPurchaseParser.findActivePeriod(goodsList);
            // parseSeriesPurchase returns a raw Pair whose first value is a Boolean and whose
            // second is a Set of store ids; both casts here rely on that.
            Pair inAllStorePair = BookPurchaseParser.parseSeriesPurchase(goodsList);
            boolean inAllStore = (Boolean) inAllStorePair.first;

            // Each value below comes from the chosen period when there is one, else from the
            // book's own fields. Example: book_charge 2 with an active period of charge 0 gives a
            // price of 0.
            int resultPrice = periodEntity == null ? price : periodEntity.charge;
            double resultRealPrice = periodEntity == null ? realPrice : periodEntity.primaryPrice;
            double resultBasePrice = periodEntity == null ? basePrice : periodEntity.basePrice;
            long resultDiscountStart = periodEntity == null ? discountStartTime : periodEntity.primaryDiscountStartTime;
            long resultDiscountEnd = periodEntity == null ? discountEndTime : periodEntity.primaryDiscountEndTime;
            double resultDiscountPrice = periodEntity == null ? discountPrice : periodEntity.primaryDiscountPrice;
            int resultTrial = periodEntity == null ? trial : periodEntity.trial;

            //vip可读限制
            JSONObject vipParam = bookObj.optJSONObject("vip_param");
            int vipLevel = 0;
            // The VIP level is ordinary_vip inside vip_param, and 0 when vip_param is missing.
            if (vipParam != null) vipLevel = vipParam.optInt("ordinary_vip");
            // is_shared defaults to -1, which sets a missing value apart from an explicit 0.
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

            // state is the active period chosen above, or null when findActivePeriod found none.
            book.state = periodEntity;

            book.storeIds = (Set) inAllStorePair.second;
            book.displayDetailFlag = rawDisplayDetail;

            return book;

        }

        return null;
    }

    /**
     * Status that parseOrder accepts besides STATUS_OK; it also switches the buy-time key to
     * buy_time and forces paidFlag to 2. Other methods in the class compare with the literal 4005.
     */
    private static final int STATUS_NOT_BUY = 4005;
    /**
     * Success status, used through this constant in loadBook and parseOrder; the other methods
     * compare with the literal 1.
     */
    private static final int STATUS_OK = 1;

    /**
     * Parses a book detail response into a BookDetailModel. On status 1 with a supported "book"
     * object it saves the product and parses and saves the related books. It also reads
     * book_extend_field, which gives trial info, book kind, custom field values and ads, then
     * builds the media or course structure and attaches download progress and reading records.
     * register both lets 1215 clear the user cache and sends a refresh broadcast after success. In
     * every other case a model holding only the status is returned instead of null.
     */
    public static BookDetailModel loadBook(DbConnection dbConnection, DatabaseSession session,
            String body, boolean register) throws JSONException {
        JSONObject json = parseJson(body);
        BookDetailModel model = null;
        int status = handleStatus(dbConnection, json, register);
        if (status == STATUS_OK) {
            // A missing "book" object or a book that parseBook rejects leaves model null, which
            // leads to the status-only model at the end.
            JSONObject jsonBook = json.optJSONObject("book");
            if (jsonBook != null) {
                BookItem book = parseBook(dbConnection, jsonBook);
                if (book != null) {
                    BookProductDao.getInstance().saveProduct(dbConnection, book.id, book);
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
                    // is_exist_buy_series 2 marks the book as a suite; any other value leaves the
                    // flag as it is.
                    applyFlagForType(book, jsonBook.optInt("is_exist_buy_series"));
                    String intro2 = "";
                    String intro3 = "";
                    String intro4 = "";
                    String intro5 = "";
                    String intro6 = "";
                    String bgUrl = "";
                    String discussUrl = "";
                    int discussStatus = 0;
                    // This default of 2 applies only when book_extend_field is missing; inside the
                    // object, a missing discuss_approve_status reads as 0.
                    int discussApproveStatus = 2;
                    List<BookCustomField> customFields = parseCustomFields(jsonBook);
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
                        // book_kind defaults to -1 and is used twice: as the c_id of the trial
                        // info and as the type of the saved BookKind.
                        int customType = extend.optInt("book_kind", -1);
                        book.trialInfo = parseTrialInfo(extend, book.id, null, customType);
                        BookKind bookKind = book.bookKind = new BookKind(customType, book.id);
                        BookKindDao.getInstance().save(session, bookKind);
                        String customValue = extend.optString("book_custom_field_value");
                        // The custom values arrive as a JSON string, not an object. An empty value
                        // or the literal text "null" is skipped; otherwise each field takes the
                        // value under its key, "" when absent. A malformed string throws
                        // JSONException out of loadBook.
                        if (!TextUtils.isEmpty(customValue) && !customValue.equals("null")) {
                            JSONObject customJson = new JSONObject(customValue);
                            for (BookCustomField field : customFields) {
                                field.value = customJson.optString(field.key);
                            }
                        }
                        // Ads are stored with the book id as infoType and the company id as
                        // infoItemId, the pair saveAdvertisements uses to clear old positions.
                        saveAdvertisements(extend, book.id, book.companyId);
                    }
                    // queue is null for books that are neither multimedia, column nor course; the
                    // model accepts that.
                    DownloadQueue queue = parseCourseItem(dbConnection, session, book, jsonBook);
                    // Download progress and status are read only for book types where
                    // BookSetUtils.hasProgress holds; others keep the BookItem defaults.
                    if (BookSetUtils.hasProgress(book.type)) {
                        ProgressInfo progress = BookDownloadManager.getInstance().getProgress(session, book.id);
                        book.downloadProgress = progress.value;
                        book.downloadStatus = progress.status;
                    }
                    int order = book.sortOrder;
                    // record is read before the model is built and bookRecord after the intro is
                    // saved; both come from RecordHelper.getRecord with lesson -1.
                    book.record = RecordHelper.getRecord(book.id, -1);
                    model = new BookDetailModel(book, isbn, label, openTime, bookSize, categoryId, categoryText, saled, visited, relevant, 0, status, wordCount, queue, order, bgUrl, intro2, customFields, intro3, intro4, intro5, intro6, discussStatus, discussApproveStatus, discussUrl);
                    BookIntroDao.getInstance().saveIntro(dbConnection, book.id, book.identifier, intro2);
                    book.bookRecord = RecordHelper.getRecord(book.id, -1);
                    if (register) {
                        BroadcastHelper.sendRefreshBroadcast();
                    }
                }
            }
        }
        // Reached on any non-1 status and on a missing or rejected book; the status at index 11
        // lets the caller tell these cases apart.
        if (model == null) {
            // empty result that only carries the response status
            return new BookDetailModel(null, null, null, 0L, null, 0, null, 0, 0, null, 0, status, 0, null, 0, null, null, null, null, null, null, null, 0, 0, "");
        }
        return model;
    }

    /**
     * Parses the attachment of one message. Type 1 reads "book", attaches the cached trial info
     * and saves the product, suite flag and content row; type 2 reads "series" and saves its
     * product, web URLs and book ids. Any other type, or a missing object, gives null. For a
     * series whose saveSeriesFlag returns true, the id is put into buyTitle with the series
     * identifier and into buy with the company identifier. parseMessages later sends those maps
     * for detail requests.
     */
    private static BookDetail parseBookOrSeries(DbConnection dbConnection, DatabaseSession session,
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
            // The trial info comes from TrialCache, which parseTrialInfo fills, not from this
            // message object.
            book.trialInfo = TrialCache.getInstance().getTrial(book.id);
            BookProductDao.getInstance().saveProduct(dbConnection, book.id, book);
            applySeriesBuyStatus(bookObj, book);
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
            BookProductDao.getInstance().saveProduct(dbConnection, series.id, series);
            ContentDao.getInstance().saveSeriesWebUrls(dbConnection, series, false);
            fillSeriesInfo(series);
            // Only a series for which saveSeriesFlag returns true is added to the two maps;
            // otherwise it is returned without being queued.
            if (!ContentDao.getInstance().saveSeriesFlag(dbConnection, series, false)) {
                return series;
            }
            buyTitle.put(String.valueOf(series.id), String.valueOf(series.identifier));
            buy.put(String.valueOf(series.id), String.valueOf(series.companyIdentifier));
            return series;
        }
    }

    /**
     * Builds the user record from the "user" object. Birthday and register time are multiplied by
     * 1000, while the VIP start and end times are kept as sent. isCanvasser becomes 1 or 0, and
     * the account, phone, mail and logo strings pass through TextViewUtils.decodeField. updateTime
     * is supplied by the caller: the current clock in most callers, the server time in fetchUser.
     */
    private static BookItem2 parseUser(JSONObject json, long updateTime) {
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
        return new BookItem2(userId, userType, userSex, userBirthday, balance, userIdentifier, userLoginToken,
                userNickname, userAccount, userPhone, userEmail, userIcon, provinceId, 1, updateTime, isCanvasser, studentNumber, vipType, vipStartTime, vipEndTime, realName, userRegisterTime);
    }

    /**
     * Returns null when book_trial_info is missing. Otherwise it builds the TrialInfo and also
     * puts it into TrialCache under p_id, which is where parseBookOrSeries later reads it back.
     * Missing counts and times read as 0.
     */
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

    /**
     * Builds the order result after a purchase request. null comes back when no user is logged in
     * or the status is neither 1 nor 4005. handleStatusCode runs with 1215 clearing on and the
     * invalid-book broadcast off. If the caller passed -1 for itemId or productType, itemId,
     * productType and periodId are all taken from the response, with periodId read from companyId.
     * paidFlag is 2 when payed is 2 or the status is 4005, else 0, and the response fields are
     * copied into SubOrder as strings.
     */
    public static SubOrder parseOrder(DbConnection dbConnection, String body, int itemId, String productId,
            int productType, int periodId, String packageId, int activeId, BookStateListener rawRecord, String item,
            String subItem, String title, String author, int fundCount, Map<String, String> params,
            String myPhoto, int groupExtra1, boolean account) throws IOException {
        if (BaseApplication.instance.getCurrentUser() != null) {
            String decrypted = decryptResponse(params, body);
            JSONObject json = parseJson(decrypted);
            int status = handleStatusCode(dbConnection, json, true, false);
            if (status == STATUS_OK || status == STATUS_NOT_BUY) {
                // Both ids are replaced together even if only one was -1. Example:
                // parseRechargeOrder passes itemId -1 and productType 99, so the 99 is replaced by
                // itemType from the response.
                if (itemId == -1 || productType == -1) {
                    itemId = json.optInt("itemId");
                    productType = json.optInt("itemType");
                    periodId = json.optInt("companyId");
                }
                int payStatus = json.optInt("payed");
                int paidFlag = (payStatus == 2 || status == STATUS_NOT_BUY) ? 2 : 0;
                // The amounts default to -1.0 when absent, which sets a missing price apart from a
                // real 0.
                double preferAmount = json.optDouble("totalPrice", -1.0d);
                double paidAmount = json.optDouble("price", -1.0d);
                double paidAmount2 = json.optDouble("payWallet", -1.0d);
                String originalOrderNo = json.optString("orderNo");
                // The buy-time key depends on the status: buy_time for 4005, timeStamp otherwise,
                // and -1 when the chosen key is absent.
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
                // payWay defaults to 1; every other string field below is "" when absent.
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

    /**
     * Builds a recharge order by passing productType 99, the company id and identifier as periodId
     * and packageId, and the current user's id as activeId. itemId -1 makes parseOrder take item
     * id, type and period from the response instead. getCurrentUser() is dereferenced here before
     * parseOrder's own null check, so the caller must have a logged-in user.
     */
    public static SubOrder parseRechargeOrder(DbConnection dbConnection, String body, Map<String, String> params,
            RechargeItem order) throws IOException {
        String productId = order.productId;
        BaseApplication app = BaseApplication.instance;
        AppConfig appInfo = app.appConfig;
        return parseOrder(dbConnection, body, -1, productId, 99, appInfo.companyId, appInfo.companyIdentifier, app.getCurrentUser().id, null, null, null, null, null, -1, params, "", 1, false);
    }

    /**
     * Builds a ProductInfo from one buy record. With isControl, a record whose buying company
     * differs from the app's company gives null, and in restricted mode an unsupported book type
     * also gives null. For non-series items, a sale-period entry is built and saved, and
     * "contains" says whether BookPurchaseParser.isBuyActive considers the purchase active,
     * team-buy end and status included. Series items keep a null state and contains false.
     */
    private static ProductInfo parseItem(DbConnection dbConnection, JSONObject json, int type, boolean isControl) {
        int buyCompanyId = json.optInt("item_buy_company_id");
        if (isControl && buyCompanyId != BaseApplication.instance.appConfig.companyId) {
            return null;
        }
        int realType = BookSetUtils.toItemType(json.optInt("item_type"));
        boolean isSeries = BookSetUtils.isSeriesType(realType);
        int bookType = json.optInt("item_book_type");
        boolean canUse = BookSetUtils.isSupportedType(bookType);
        if (AppModeChecker.isRestricted() && !canUse) {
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
        // Whole-purchase status defaults to 1 and team status to 2, so a record without these keys
        // is read with those values rather than 0.
        int buyCourseType = json.optInt("item_buy_part_whole_status", 1);
        double buyCoursePrice = json.optDouble("item_buy_price");
        JSONObject buyCourseObj = json.optJSONObject("item_buy_part_param");
        String lessonId = buyCourseObj == null ? "" : buyCourseObj.optString("lesson_id");
        int buyTeamType = json.optInt("buy_team_buying_status", 0);
        int buyFxTeamId = json.optInt("buy_team_status", 2);
        JSONObject teamObj = json.optJSONObject("buy_team_buying_param");
        // The team-buy values stay -1 unless buy_team_buying_param is present, so -1 tells a
        // consumer that no team data came with the record.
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
        BookStateListener records = null;
        boolean contains = false;
        // Only non-series items get a saved period and an active check; the period is keyed by
        // buyPeriodId and item id.
        if (!isSeries) {
            BookStateListener periodBean = new BookStateListener(buyPeriodId, id, realType, periodType, periodActivate, periodStart, periodEnd, isAll, buyTime, periodTime, periodPeriod);
            BookProductDao.getInstance().savePeriod(dbConnection, periodBean);
            contains = BookPurchaseParser.isBuyActive(buyTime, periodTime, periodPeriod, fxEndTime, buyFxTeamId, buyTeamType);
            records = periodBean;
        }
        ProductInfo bookItem3 = new ProductInfo(id, I_id, companyId, companyIdentifier, buyCompanyId, realType, type, bookType, name, 0.0d, coverUrl, author, category, 0, null, buyTime, periodTime, periodPeriod, records, contains, buyAppId, lessonId, buyCourseType, buyCoursePrice, buyTeamType, buyFxTeamId, teamPrice, teamTimes, teamCnt, fxEndTime, teamId, allowedCnt, isAll);
        return bookItem3;
    }

    /**
     * Parses a series and saves its books (compute true), using a fixed constant as the group
     * mask.
     */
    private static Series parseSeries(DbConnection dbConnection, DatabaseSession session, JSONObject json) throws JSONException {
        return parseSeriesDetail(dbConnection, session, json, true, 1536815751);
    }

    /**
     * Builds a Series from its JSON. The cover key depends on DeviceUtils.isLandscape, books come
     * from "book" and are saved when compute is true, and the web service list comes from "web",
     * or from "book" when "web" is missing. Sale periods whose isBought is Integer.MIN_VALUE are
     * saved and refreshed. When findHighestRatePeriod picks a period, its primaryPrice and
     * basePrice take the two price slots; otherwise series_real_price and series_base_price fill
     * them in that order.
     */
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
        // With no "web" array the book array is parsed a second time, here as ClassroomInfo
        // entries.
        if (list == null) {
            list = packageList;
        }
        ArrayList<ClassroomInfo> packageArray2 = parseBookList(dbConnection, list);
        ArrayList<BookStateListener> buyingList = parseGoodsList(buyingArray);
        for (BookStateListener bean2 : buyingList) {
            if (bean2.isBought == Integer.MIN_VALUE) {
                BookProductDao.getInstance().savePeriod(dbConnection, bean2);
                BookPurchaseParser.applyPurchaseState(bean2);
            }
        }
        BookStateListener highestRateBuying = BookPurchaseParser.findHighestRatePeriod(buyingList);
        Pair pair = BookPurchaseParser.parseSeriesPurchase(buyingList);
        boolean hasBuyingAll = (Boolean) pair.first;
        double price2 = highestRateBuying == null ? realPrice : highestRateBuying.primaryPrice;
        double realPrice2 = highestRateBuying == null ? price : highestRateBuying.basePrice;
        Series series = new Series(id, seriesIdentifier, companyId, companyIdentifier, seriesName, pid, coverUrl, thumbnailUrl,
                bookCount, price2, realPrice2, url, channelCoverUrl, currentVolume, packageArray, 0, null, 0, 0, updateTime, introduction, view, packageArray2, buyingList, hasBuyingAll, name, groupMask, bookListType);
        // The raw Pair from parseSeriesPurchase carries the store id Set in its second value, as
        // in parseBook.
        series.storeIds = (Set) pair.second;
        series.state = highestRateBuying;
        return series;
    }

    /**
     * Accepts status 1 and 1216 as success; any other status returns the error code read from
     * errorMessage. No 1215 clearing happens because getStatusCode is used. On success loginTime
     * is copied from the user's size field before ThirdPartyLogin.saveMember stores the user.
     */
    public static WorkerResult loginUser(DbConnection dbConnection, String body, Map<String, String> params) throws IOException {
        String decrypted = decryptResponse(params, body);
        JSONObject json = parseJson(decrypted);
        int statusCode = getStatusCode(json);
        if (statusCode != 1 && statusCode != 1216) {
            return parseErrorMessage(json);
        }
        BookItem2 user = parseUser(json.optJSONObject("user"), System.currentTimeMillis());
        user.loginTime = user.size;
        ThirdPartyLogin.saveMember(dbConnection, user);
        return new WorkerResult(statusCode);
    }

    /**
     * Builds a MicroBookItem from a group object. group_intr1, group_intr2 and channel_cover_url
     * default to null rather than "", so callers can tell a missing value from an empty one. Items
     * are parsed only when itemObject is given, from its "item" array, and parseMicroLibItems also
     * stores them under p_id and p_identifier.
     */
    private static MicroBookItem parseGroup(JSONObject json, JSONObject itemObject, int p_id, String p_identifier) {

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

        return new MicroBookItem(group_id,
                group_identify, library_id, group_name,
                group_description, group_online,
                group_deleted, create_time,
                update_time, group_filter_type,
                group_param, group_cover_url,
                group_cover_pad_x_url,
                group_cover_pad_y_url, company_id,
                channel_id, group_order, channel_cover_url, group_intr1, group_intr2, items);
    }

    /**
     * Builds one search or library item. Numeric fields default to -1. Without mix_conf all three
     * display configs stay null; with it, each missing sub-object becomes type 1, style 1 through
     * parseMixConfig. The three string lists, section 1 for item_intr, 2 for mix_word_head and 3
     * for mix_history, are always built and are empty when their arrays are missing.
     */
    private static SearchResultItem parseItem(int searchType, JSONObject json) {
        int relOrder;
        int relType;
        MixIntro historyConfig;
        MixIntro intrConfig;
        MixIntro wordHeadConfig;
        int itemId = json.optInt("item_id", -1);
        String itemIdentify = json.optString("item_identify");
        int itemNumber = json.optInt("item_number", -1);
        String itemName = json.optString("item_name");
        String itemDescription = json.optString("item_description");
        int libraryId = json.optInt("library_id", -1);
        int sublibId = json.optInt("sublib_id", -1);
        int itemOnline = json.optInt("item_online", -1);
        int itemDeleted = json.optInt("item_deleted", -1);
        long createTime = json.optLong("create_time");
        long updateTime = json.optLong("update_time");
        int companyId = json.optInt("company_id", -1);
        int groupId = json.optInt("group_id", -1);
        int relTypeValue = json.optInt("rel_type", -1);
        int relOrderValue = json.optInt("rel_order", -1);
        JSONArray intrArray = json.optJSONArray("item_intr");
        JSONArray wordHeadArray = json.optJSONArray("mix_word_head");
        JSONArray historyArray = json.optJSONArray("mix_history");
        JSONObject mixConf = json.optJSONObject("mix_conf");
        String signIdf = json.optString("sign_idf");
        if (mixConf != null) {
            JSONObject intrConf = mixConf.optJSONObject("intr");
            JSONObject wordHeadConf = mixConf.optJSONObject("word_head");
            MixIntro history = parseMixConfig(mixConf.optJSONObject("history"), 3);
            relOrder = relOrderValue;
            relType = relTypeValue;
            wordHeadConfig = parseMixConfig(wordHeadConf, 2);
            intrConfig = parseMixConfig(intrConf, 1);
            historyConfig = history;
        } else {
            historyConfig = null;
            intrConfig = null;
            wordHeadConfig = null;
            relOrder = relOrderValue;
            relType = relTypeValue;
        }
        MicroLibItem intrList = parseStringList(intrArray, 1);
        MicroLibItem wordHeadList = parseStringList(wordHeadArray, 2);
        MicroLibItem historyList = parseStringList(historyArray, 3);
        return new SearchResultItem(itemId, itemIdentify, itemNumber, itemName, itemDescription, libraryId, sublibId, itemOnline, itemDeleted, createTime, updateTime, companyId, groupId, relType, relOrder, searchType, null, intrList, intrConfig, wordHeadList, wordHeadConfig, historyList, historyConfig, signIdf);
    }

    /**
     * A missing config object gives type 1 and style 1; a present object with missing keys gives 0
     * for both through optInt.
     */
    private static MixIntro parseMixConfig(JSONObject json, int section) {
        int type;
        int style;
        if (json != null) {
            type = json.optInt("type");
            style = json.optInt("style");
        } else {
            type = 1;
            style = 1;
        }
        return new MixIntro(type, style, section);
    }

    /**
     * A null or empty array gives an empty list, never null, tagged with the section number.
     */
    private static MicroLibItem parseStringList(JSONArray array, int section) {
        int length;
        ArrayList<String> values = new ArrayList<>();
        if (!(array == null || (length = array.length()) == 0)) {
            for (int index = 0; index < length; index++) {
                values.add(array.optString(index));
            }
        }
        return new MicroLibItem(section, values);
    }

    /**
     * Builds and stores the lesson structure of one book by type. Column books reuse mediaList or
     * parse "column". Course books parse course.relation and details plus exam_info, while all
     * other types parse the "lesson" folder tree. Layouts, lessons and the DownloadQueue are saved
     * only when needRefresh holds. The queue is then read back from BookDao, so the caller gets
     * the stored row.
     */
    static DownloadQueue parseBookResource(DbConnection connection, DatabaseSession session, int bookId,
            int bookType, boolean needRefresh, JSONObject json, long timestamp, int maxOrder, String coverHost, List<MediaItem> mediaList) throws JSONException {
        String author = json.optString("book_author");
        String coverUrl = json.optString("book_cover_url");
        // A non-empty cover becomes host + "/" + cover + "/t1.jpg". Example: host "" and cover
        // "abc" give "/abc/t1.jpg", which is what parseCourseItem produces since it passes "".
        if (!TextUtils.isEmpty(coverUrl)) {
            coverUrl = coverHost + "/" + json.optString("book_cover_url") + "/t1.jpg";
        }
        String cover = coverUrl;
        String bookName = json.optString("book_name");
        ArrayList<MediaLayoutInfo> layouts = new ArrayList<>();
        boolean isCourse = BookSetUtils.isCourse(bookType);
        List<MediaItem> lessons = null;
        if (BookSetUtils.isColumn(bookType)) {
            lessons = parseColumns(bookId, bookType, json, mediaList);
        } else if (isCourse) {
            JSONObject course = json.optJSONObject("course");
            if (course != null) {
                String viewUrl = course.optString("view_url");
                // Index 0 of parseRelations holds the relation-tree lessons; the exam lessons at
                // index 1 are not used here.
                lessons = (List<MediaItem>) parseRelations(session, bookId, course, course.optJSONArray("exam_info"), viewUrl, layouts).get(0);
                // findMaxOrder reads its first argument as a type, so the incoming maxOrder is
                // used as the type filter and replaced by the result.
                maxOrder = findMaxOrder(maxOrder, lessons);
            }
        } else {
            lessons = parseLessons(bookId, bookType, json, layouts);
        }
        // The lesson count is 0 when nothing was parsed, for example a course book without a
        // "course" object.
        DownloadQueue mediaBook = new DownloadQueue(bookId, bookType, bookName, author, cover, "", timestamp, maxOrder, lessons == null ? 0 : lessons.size(), 0L, null, null, 0, 0, null, null);
        saveBookResources(connection, session, bookId, needRefresh, layouts, lessons, mediaBook);
        // !isCourse is passed as the query's fourth argument, so course books are read back with
        // it false and other types with it true.
        return BookDao.getInstance().queryMediaBook(session, bookId, bookType, !isCourse, false);
    }


    /**
     * Builds the media structure for multimedia, column or course books and returns null for any
     * other type. The stored update time decides whether the structure is rebuilt. A rebuild first
     * invalidates the book's downloads through DownloadHelper.
     */
    private static DownloadQueue parseCourseItem(DbConnection connection, DatabaseSession session, BookItem bookItem, JSONObject json) throws JSONException {
        boolean isMultimedia = BookSetUtils.isMultimedia(bookItem.type);
        boolean isColumn = BookSetUtils.isColumn(bookItem.type);
        boolean isCourse = BookSetUtils.isCourse(bookItem.type);
        if (!isMultimedia && !isColumn && !isCourse) {
            return null;
        }
        long storedUpdateTime = BookDao.getInstance().getStoredUpdateTime(session, bookItem.id);
        boolean needRefresh = true;
        // The expression is true exactly when storedUpdateTime is positive, so a refresh is
        // skipped only when a time is stored and the book is not newer. Example: stored 500 and
        // book 500 skip; stored 500 and book 501 refresh; stored 0 always refreshes.
        if ((storedUpdateTime > 0L ? 0 : 1) == 0 && bookItem.updateTime <= storedUpdateTime) {
            needRefresh = false;
        }
        if (needRefresh) {
            DownloadHelper.invalidate(session, bookItem.id);
        }
        return parseBookResource(connection, session, bookItem.id, bookItem.type, needRefresh, json, -1L, bookItem.maxOrder, "", bookItem.mediaList);
    }

    /**
     * Plain lesson parse: not from a template, no display name, no URL template and an empty tag.
     */
    private static MediaItem parseLesson(int courseId, List<MediaItem> lessons, JSONObject json, int lessonId, Calendar calendar, int order, int sortOrder, int sectionIndex) {
        return parseLessonDetail(courseId, lessons, json, lessonId, calendar, order, sortOrder, false, false, null, sectionIndex, "");
    }

    /**
     * Builds one MediaItem, appends it to lessons and returns it. When
     * MediaItem.isTypeFive(lesson_type) holds, null is returned and nothing is added, which
     * callers use to roll back their position counters. order -1 means both order and sortOrder
     * come from order_num. Web fields come from a nested "web" object when present, else from flat
     * keys with -1 defaults. Template lessons with a URL template get their URL built by filling
     * placeholders.
     */
    private static MediaItem parseLessonDetail(int courseId, List<MediaItem> lessons, JSONObject json, int lessonId, Calendar calendar, int order, int sortOrder,
            boolean fromTemplate, boolean useName, String urlTemplate, int sectionIndex, String tag) {
        // The title uses lesson_name, or "name" when lesson_name is empty, and is passed through
        // TextFormatter.format.
        String title = TextFormatter.format(lessonName(json));
        String displayName = useName ? json.optString("name") : "";
        int subBookId = json.optInt("sub_book_id", -1);
        String bookIdentifier = json.optString("book_identifier");
        int hasSubtitle = json.optInt("has_subtitle", -1);
        long lessonSize = json.optLong("lesson_size", -1L);
        // Play time is multiplied by 1000, so 95 becomes 95000; a missing value gives -1 × 1000 =
        // -1000, not -1.
        int playTime = json.optInt("lesson_play_time", -1) * 1000;
        int lessonHeight = json.optInt("lesson_height", -1);
        int lessonWidth = json.optInt("lesson_width", -1);
        int lessonType = json.optInt("lesson_type", -1);
        long createTime = json.optLong("create_time", -1L);
        String lessonIcon = json.optString("lesson_icon");
        // The check runs before anything is added, so a rejected lesson leaves lessons unchanged.
        if (MediaItem.isTypeFive(lessonType)) {
            return null;
        }
        // Callers that pass -1 let the server's order_num decide the position; fillLessonTree and
        // parseFolderTree pass their own counters instead.
        if (order == -1) {
            order = json.optInt("order_num");
            sortOrder = order;
        }
        JSONObject web = json.optJSONObject("web");
        int webId;
        int webServiceId;
        int webServiceType;
        String webTitle;
        String webUrl;

        // In the flat form, web ids default to -1 and the web title falls back to the lesson
        // title; in the nested form, missing ids read as 0 and the title as "".
        if (web == null) {
            webId = json.optInt("web_id", -1);
            webServiceId = json.optInt("web_service_id", -1);
            webServiceType = json.optInt("web_service_type", -1);
            webUrl = json.optString("web_access_url");
            webTitle = chooseWebTitle(json, title);
        } else {
            webId = web.optInt("id", -1);
            webServiceId = web.optInt("web_service_id");
            webServiceType = web.optInt("web_service_type");
            webTitle = web.optString("cmn_title");
            webUrl = web.optString("web_access_url");
        }
        String lessonKey = String.valueOf(lessonId);
        int encryptType = json.optInt("encrypt_type");
        // For template lessons the URL template replaces any web_access_url read above. The
        // sub-book id and the text courseId + "_" + lessonId are Base64-encoded with NO_WRAP so
        // the result has no line breaks. Example: course 3 and lesson 7 encode the text "3_7".
        if (fromTemplate && !TextUtils.isEmpty(urlTemplate)) {
            String encodedSubBookId = new String(Base64.encode(String.valueOf(subBookId).getBytes(), Base64.NO_WRAP));
            String encodedLessonKey = new String(Base64.encode((courseId + "_" + lessonId).getBytes(), Base64.NO_WRAP));
            webUrl = urlTemplate.replace("{app_id}", "YOUR_APP_ID")
                    .replace("{b64-sub_book_id}", encodedSubBookId)
                    .replace("{web_service_id}", String.valueOf(webServiceId))
                    .replace("{b64-course_id_lesson_id}", encodedLessonKey)
                    .replace("{ios:1 a:2}", "2");
        }

        // lesson_file_url may be an object or a string holding JSON; the string form is parsed
        // here, and text that does not parse leaves fileUrls null.
        JSONObject fileUrls = json.optJSONObject("lesson_file_url");
        if (fileUrls == null) {
            try {
                fileUrls = new JSONObject(json.optString("lesson_file_url"));
            } catch (Exception ignored) {
                // the field may hold no JSON; the lesson then has no file urls
            }
        }
        String subtitleUrl;
        String fileUrl;
        String imageUrl;
        int fileState;
        if (fileUrls != null) {
            // For an encryption type MediaItem.isTypeThree accepts, the zipped file URL and its
            // size replace the plain URL and lesson_size, the size defaulting to -1.
            if (MediaItem.isTypeThree(encryptType)) {
                fileUrl = fileUrls.optString("ts_zip_url");
                lessonSize = fileUrls.optLong("ts_zip_size", -1L);
            } else {
                fileUrl = fileUrls.optString(lessonType == 2 ? "audio_file_url" : "vidio_file_url");
            }
            // Type 2 uses the audio keys and gets fileState 4; type 3 reads the video image and
            // its subtitle key; other types get empty image and subtitle URLs. Subtitles are read
            // only when has_subtitle is 1.
            if (lessonType == 2) {
                subtitleUrl = hasSubtitle == 1 ? fileUrls.optString("audio_subtitle_url") : "";
                imageUrl = "";
                fileState = 4;
            } else {
                if (lessonType == 3) {
                    imageUrl = fileUrls.optString("vidio_image_url");
                    subtitleUrl = hasSubtitle == 1 ? fileUrls.optString("vidia_subtitle_url") : "";
                } else {
                    subtitleUrl = "";
                    imageUrl = "";
                }
                fileState = 0;
            }
        } else {
            fileUrl = "";
            subtitleUrl = "";
            imageUrl = "";
            fileState = 0;
        }

        int year;
        int month;
        // calendar.get(1) and get(2) are Calendar.YEAR and Calendar.MONTH, so the month is
        // zero-based. create_time is multiplied by 1000 first. Template lessons skip this and get
        // 0 and 0, which is also why fillLessons can pass a null calendar.
        if (!fromTemplate) {
            calendar.setTime(new Date(1000L * createTime));
            year = calendar.get(1);
            month = calendar.get(2);
        } else {
            month = 0;
            year = 0;
        }

        MediaItem mediaItem = new MediaItem(lessonId, courseId, lessonType, order, title, fileUrl, subtitleUrl, hasSubtitle, playTime, lessonSize, 0, fileState, 0, 0, lessonWidth, lessonHeight, encryptType, lessonKey, imageUrl, createTime, webId, webServiceId, webServiceType, webTitle, webUrl, year, month, subBookId, bookIdentifier, sortOrder, displayName, sectionIndex, lessonIcon, tag);
        lessons.add(mediaItem);
        return mediaItem;
    }


    /**
     * Saves the course templates for one scope and target on the io scheduler and returns the
     * Disposable. On status 1 a stat row with the current time is inserted, even when "list" is
     * missing. When the list exists, the templates are inserted, the scope/target refs are cleared
     * and rewritten, and a CourseTemplateEvent carries the new templates. Errors, JSON ones from
     * parseJson included, reach ErrorLogger through the subscribe error handler.
     */
    public static Disposable syncCourseTemplates(String responseText, int scopeId, int targetId) {
        return Completable.create(emitter -> {

            JSONObject response = parseJson(responseText);

            if (getStatusCode(response) == 1) {
                ClassroomDatabase database = ClassroomDatabase.getInstance(BaseApplication.instance);
                database.courseTemplateStatDao().insert(new CourseTemplateStat(scopeId, targetId, System.currentTimeMillis()));
                JSONArray array = response.optJSONArray("list");
                if (array != null) {
                    int length = array.length();
                    List<CourseTemplate> templates = new ArrayList<>();
                    List<CourseTemplateRef> refs = new ArrayList<>();

                    for (int index = 0; index < length; index++) {
                        JSONObject item = array.getJSONObject(index);
                        int courseId = item.optInt("course_id");
                        int templateId = item.optInt("course_temple_id");
                        String templateName = item.optString("course_temple_name");
                        int templateOrder = item.optInt("course_temple_order");
                        int templateDisplay = item.optInt("course_temple_display");
                        int templateType = item.optInt("course_temple_type");
                        String templateContent = item.optString("course_temple_content");
                        String templateUrl = item.optString("url");

                        templates.add(new CourseTemplate(courseId, templateId, templateName, templateOrder, templateDisplay, templateType, templateContent, templateUrl));
                        refs.add(new CourseTemplateRef(scopeId, targetId, templateId));
                    }

                    database.courseTemplateDao().insert(templates);
                    CourseTemplateRefDao refDao = database.courseTemplateRefDao();
                    // Clearing before inserting leaves only the templates of this response linked
                    // to the scope and target.
                    refDao.clear(scopeId, targetId);
                    refDao.insert(refs);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CourseTemplateEvent(templates));
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
            // nothing to do on completion
        }, ErrorLogger::log);
    }

    /**
     * Returns the decrypted and inflated body for callers outside this class; it only swaps the
     * argument order of decryptResponse.
     */
    public static String fetchDecodedResponse(String body, Map<String, String> headers) throws IOException {
        return decryptResponse(headers, body);
    }

    /**
     * Joins the book ids with commas and drops the trailing one. Example: ids 4 and 9 give "4,9";
     * an empty list gives "".
     */
    private static String joinIds(ArrayList<BookItem> list) {
        StringBuilder sb = new StringBuilder();
        for (BookItem bookItem : list) {
            sb.append(bookItem.id);
            sb.append(",");
        }
        if (sb.length() > 0) {
            int deleteStart = sb.length() - 1;
            sb.deleteCharAt(deleteStart);
        }
        return sb.toString();
    }

    /**
     * Turns an encoded response body into its JSON text. A body that contains "</div>" is rejected
     * with IOException before any decoding. Otherwise a signature is built from the X-NO, X-TS,
     * X-APPID and X-UID headers, DemoTool.socialEJinx turns signature and body into Base64 text,
     * and the decoded bytes are inflated. headers must hold those keys, since Map.get gives null
     * for a missing one.
     */
    public static String decryptResponse(Map<String, String> headers, String body) throws IOException {
        if (body.contains("</div>")) {
            throw new IOException("service e");
        }

        String xNo = headers.get("X-NO");
        String xUid = headers.get("X-UID");
        // Base64 flag 0 is Base64.DEFAULT; the decoded bytes are zlib-compressed data for
        // inflateToString.
        byte[] decodedEncrypted = Base64.decode(DemoTool.socialEJinx(RequestParams.buildRequestSignature(xNo, headers.get("X-TS"), headers.get("X-APPID"), xUid), body), 0);
        return inflateToString(decodedEncrypted);
    }

    private static String chooseWebTitle(JSONObject json, String fallback) {
        String webTitle = json.optString("web_title");
        return !TextUtils.isEmpty(webTitle) ? webTitle : fallback;
    }

    /**
     * Inflates the bytes one at a time into a buffer that starts at 512 bytes and grows as needed.
     * The text is built with the platform's default charset. Data that is not valid zlib makes
     * read throw ZipException, which is an IOException and leaves through the throws clause.
     */
    private static String inflateToString(byte[] bytes) throws IOException {
        byte[] bytesWithNull = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, bytesWithNull, 0, bytes.length);
        bytesWithNull[bytes.length] = 0;
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        InflaterInputStream inflater = new InflaterInputStream(input);
        ByteArrayOutputStream output = new ByteArrayOutputStream(512);
        while (true) {
            int read = inflater.read();
            if (read == -1) {
                break;
            }
            output.write(read);
        }
        inflater.close();
        output.close();
        return output.toString();
    }

    /**
     * Parses the messages and saves them for ownerId; the list is returned even when empty or when
     * the status was not 1.
     */
    public static ArrayList<UserMessage> loadAndCache(DbConnection connection, DatabaseSession session, String response, boolean flag, int ownerId, int ownerType) throws JSONException {
        ArrayList<UserMessage> chapters = parseMessages(connection, session, response, flag, ownerId, ownerType);
        ContentDao.getInstance().saveMessages(connection, chapters, ownerId);
        return chapters;
    }

    /**
     * Book list parse that saves the books and their products (persist true).
     */
    private static ArrayList<BookItem> parseItems(DbConnection connection, DatabaseSession session, JSONArray array) throws JSONException {
        return parseItemList(connection, session, array, true);
    }

    /**
     * Non-micro-library channel parse: the style key is "" and the channels are saved through
     * ContentDao.
     */
    private static ArrayList<Channel> parseChannels(DbConnection connection, DatabaseSession session, JSONArray array, int locationType, int locationId, int libraryId, String libraryIdentifier, int pageIndex) throws JSONException {
        return parseChannelList(connection, session, array, locationType, locationId, false, libraryId, libraryIdentifier, "", pageIndex);
    }

    /**
     * Parses a channel array. null comes back only for a null array; an empty array gives an empty
     * list. Each channel gets its categories, series (parsed without saving their books, with
     * locationId as group mask), micro groups, components and phone style. covers then lists the
     * identifiers of the groups in micro-library mode, or of the series otherwise. The whole list
     * is saved to ChannelDao for micro libraries and to ContentDao otherwise.
     */
    private static ArrayList<Channel> parseChannelList(DbConnection connection, DatabaseSession session, JSONArray array, int locationType, int locationId, boolean isMicroLib, int libraryId, String libraryIdentifier, String styleKey, int pageIndex) throws JSONException {
        ArrayList<Channel> channels = null;
        if (array != null) {
            int length = array.length();
            channels = new ArrayList<>();
            if (length != 0) {
                for (int index = 0; index < length; index++) {
                    // Non-object entries are skipped, so a channel's position in the list can
                    // differ from its index in the JSON.
                    JSONObject json = array.optJSONObject(index);
                    if (json != null) {
                        int channelId = json.optInt("channel_id");
                        int companyId = json.optInt("company_id");
                        String companyIdentifier = json.optString("company_identifier");
                        String appIdentifier = json.optString("app_identifier");
                        int channelTypeId = json.optInt("channel_type_id");
                        String channelName = json.optString("channel_name");
                        int showType = json.optInt("channel_show_type");
                        int showInClient = json.optInt("channel_show_in_client");
                        int channelOrder = json.optInt("channel_order");
                        String seriesAll = json.optString("series_all");
                        String channelIdentifier = json.optString("channel_identifier");
                        // channel_show_num defaults to 1; the split and count fields default to 0.
                        int showNum = json.optInt("channel_show_num", 1);
                        int phoneTopSplit = json.optInt("phone_top_split");
                        int smallPadTopSplit = json.optInt("s_pad_top_split");
                        int largePadTopSplit = json.optInt("h_pad_top_split");
                        int phoneInsideSplit = json.optInt("phone_inside_split");
                        int smallPadInsideSplit = json.optInt("s_pad_inside_split");
                        int largePadInsideSplit = json.optInt("h_pad_inside_split");
                        String secondChannelName = json.optString("second_channel_name");
                        int viewCount = json.optInt("view_count");
                        int viewCountStatus = json.optInt("view_count_status");
                        int showStyle = json.optInt("show_style");
                        int picturePosition = json.optInt("picture_position");
                        String bgimg = json.optString("bgimg");
                        String logo = json.optString("logo");
                        List<BookGroup> subCategories = parseSubCategories(json.optJSONObject("cat"), channelId, locationId, appIdentifier, companyId, companyIdentifier);
                        List<Series> seriesList = parseItemList(connection, session, json.optJSONArray("series"), locationId);
                        int channelInPage = json.optInt("channel_in_page");
                        int topSplit = json.optInt("top_split");
                        int modelPc = json.optInt("model_pc");
                        int modelPhone = json.optInt("model_phone");
                        String colorPhone = json.optString("color_phone");
                        // Only values starting with "#" are parsed, others give 0. A value such as
                        // "#zz" still throws IllegalArgumentException from Color.parseColor and
                        // ends the parse.
                        int phoneColor = colorPhone.startsWith("#") ? Color.parseColor(colorPhone) : 0;
                        String logoPhone = json.optString("logo_phone");
                        JSONObject background = json.optJSONObject("background_color_phone");
                        String backgroundColor;
                        int navIconColor;
                        String historyColor;
                        int backgroundType;
                        // The nav icon and history colours are read from the channel object, not
                        // from the background object, yet only when the background object exists;
                        // otherwise they are -1 and null.
                        if (background != null) {
                            navIconColor = json.optInt("nav_icon_color_phone");
                            historyColor = json.optString("history_color_phone");
                            backgroundType = background.optInt("type");
                            backgroundColor = background.optString("color");
                        } else {
                            backgroundColor = null;
                            historyColor = null;
                            backgroundType = -1;
                            navIconColor = -1;
                        }
                        // The style record carries styleKey, which is the theme colour in
                        // loadMicroLibBook and "" otherwise, along with the channel and location
                        // ids.
                        ChannelStyle bookCategory = new ChannelStyle(styleKey, colorPhone, logoPhone, navIconColor, backgroundType, backgroundColor, historyColor, channelId, locationId, locationType);
                        List<MicroBookItem> groups = parseMicroLibCategories(json.optJSONArray("group"), libraryId, libraryIdentifier);
                        List<MicroSeriesItem> components = parseComponents(json.optJSONArray("comp"));
                        Channel channel = new Channel(channelId, companyId, companyIdentifier, appIdentifier, channelTypeId, channelName, showType, showInClient, channelOrder, seriesAll, channelIdentifier, showNum, phoneTopSplit, smallPadTopSplit, largePadTopSplit, phoneInsideSplit, smallPadInsideSplit, largePadInsideSplit, secondChannelName, viewCount, viewCountStatus, showStyle, seriesList, subCategories, channelInPage, topSplit, modelPc, modelPhone, phoneColor, logoPhone, groups, components, locationId, locationType, null, bookCategory, picturePosition, pageIndex, bgimg, logo);
                        channels.add(channel);
                    }
                }
            }
            // covers is filled after all channels are built so the saved channels already include
            // it.
            Iterator<Channel> it = channels.iterator();
            while (it.hasNext()) {
                Channel channel = it.next();
                List<String> identifiers = new ArrayList<>();
                if (isMicroLib) {
                    for (MicroBookItem microBookItem : channel.microBookItems) {
                        identifiers.add(microBookItem.identifier);
                    }
                } else {
                    for (Series series : channel.series) {
                        identifiers.add(series.identifier);
                    }
                }
                channel.covers = identifiers;
            }
            // The save target depends only on isMicroLib; both DAOs receive the location type and
            // id.
            if (isMicroLib) {
                ChannelDao.getInstance().saveChannels(libraryId, libraryIdentifier, channels, locationType, locationId);
            } else {
                ContentDao.getInstance().saveChannelList(connection, session, channels, locationType, locationId);
            }
        }
        return channels;
    }

    /**
     * Parses a book array and drops entries that parseBook rejects. With persist and a non-empty
     * array, the books are saved through ContentDao, and each product is saved inside one
     * transaction. endTransaction runs in finally, so the transaction is closed even when a save
     * throws. An empty or missing array saves nothing and returns an empty list.
     */
    private static ArrayList<BookItem> parseItemList(DbConnection connection, DatabaseSession session, JSONArray array, boolean persist) throws JSONException {
        ArrayList<BookItem> books = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length != 0) {
                for (int index = 0; index < length; index++) {
                    // getJSONObject throws JSONException for a non-object entry, so the null check
                    // is only reached with objects.
                    JSONObject json = array.getJSONObject(index);
                    if (json != null) {
                        BookItem book = parseBook(connection, json);
                        if (book != null) {
                            books.add(book);
                        }
                    }
                }
                if (persist) {
                    ContentDao.getInstance().saveBooks(connection, session, books);
                    try {
                        connection.beginTransaction();
                        Iterator<BookItem> it = books.iterator();
                        while (it.hasNext()) {
                            BookDetail product = it.next();
                            BookProductDao.getInstance().saveProduct(connection, product.id, product);
                        }
                        connection.setTransactionSuccessful();
                    } finally {
                        connection.endTransaction();
                    }
                }
            }
        }
        return books;
    }

    /**
     * On status 1, updates sync slot 6 and collects each keyword_text. BookInsertDao.saveKeywords
     * runs whatever the status, and for a non-1 status the list it gets is empty. A non-object
     * entry throws JSONException from getJSONObject.
     */
    public static ArrayList<String> parseKeywords(DbConnection db, String data) throws JSONException {
        JSONObject json = parseJson(data);

        int status = checkStatus(json, db);

        ArrayList<String> keywords = new ArrayList<>();

        if (status == 1) {
            UserDataDao.getInstance().updateSyncTime(db, 6);

            JSONArray jsonArray = json.optJSONArray("keyword");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    keywords.add(item.optString("keyword_text"));
                }
            }
        }

        BookInsertDao.saveKeywords(keywords);

        return keywords;
    }

    /**
     * Turns each entry into a ClassroomInfo through parseWebItem. The same method also reads
     * "book" arrays when a series has no "web" array.
     */
    private static ArrayList<ClassroomInfo> parseBookList(DbConnection db, JSONArray body) throws JSONException {
        ArrayList<ClassroomInfo> classroomInfoList = new ArrayList<>();

        if (body != null) {
            final int NUM = body.length();

            if (NUM != 0) {
                JSONObject bookJo;

                for (int i = 0; i < NUM; i++) {
                    bookJo = body.getJSONObject(i);

                    if (bookJo != null) {
                        final ClassroomInfo c = ApiResponseParser.parseWebItem(db, bookJo);
                        classroomInfoList.add(c);
                    }
                }
            }
        }

        return classroomInfoList;
    }

    /**
     * Keeps child categories whose open_book_count is non-zero. child_order, not category_order,
     * gives their order. Non-object entries are skipped, and a null array gives an empty list.
     */
    private static ArrayList<GradeBook> parseCategories(JSONArray bodyJa, int sbjId, int grnId, int subGrnId, String subGrnName, int lvl1Id, String lvl1Name) {
        ArrayList<GradeBook> grnLvl2Gbs = new ArrayList<>();
        if (bodyJa != null) {
            for (int i = 0; i < bodyJa.length(); i++) {
                JSONObject curJo = bodyJa.optJSONObject(i);
                if (curJo != null) {
                    int id = curJo.optInt("category_id");
                    String name = curJo.optString("category_text");

                    int bookNum = curJo.optInt("book_count");
                    int order = curJo.optInt("child_order");
                    int openNum = curJo.optInt("open_book_count");

                    if (openNum != 0) {
                        grnLvl2Gbs.add(new GradeBook(id, subGrnId, subGrnName, lvl1Id, lvl1Name, sbjId, name, bookNum, order, openNum, grnId));
                    }
                }
            }
        }

        return grnLvl2Gbs;
    }

    /**
     * Parses the "lesson" folder tree, sorts the media items by catRefType and arranges
     * containerList in place through MediaLayoutHelper.arrange.
     */
    private static List<MediaItem> parseLessons(int catId, int catRefType, JSONObject bodyJo, ArrayList<MediaLayoutInfo> containerList) {
        List<MediaItem> data = parseFolderTree(bodyJo.optJSONArray("lesson"), catId, containerList);
        MediaItem.sortItems(data, catRefType, false);
        MediaLayoutHelper.arrange(containerList);
        return data;
    }

    /**
     * Reuses curItems when it holds anything, sorting it in place; otherwise the "column" array is
     * parsed. A non-empty list is therefore never re-read from JSON.
     */
    private static List<MediaItem> parseColumns(int catId, int catRefType, JSONObject bodyJo, List<MediaItem> curItems) throws JSONException {
        if (curItems != null && !curItems.isEmpty()) {
            MediaItem.sortItems(curItems, catRefType, false);
            return curItems;
        }

        return parseLessonList(bodyJo.optJSONArray("column"), catId, catRefType);
    }

    /**
     * Returns null, not an empty list, for a missing or empty array. Every field carries idx, the
     * item type from loadMicroLibDetail, as its first value.
     */
    private static List<ExtendField> parseExtendFields(int idx, JSONArray ja) throws JSONException {
        if (ja != null) {
            final int NUM = ja.length();

            if (NUM != 0) {
                List<ExtendField> extendFields = new ArrayList<>();

                JSONObject jo;
                for (int i = 0; i < NUM; i++) {
                    jo = ja.getJSONObject(i);

                    int id = jo.optInt("content_id");
                    int key = jo.optInt("extend_field_id");
                    int type = jo.optInt("extend_field_type");
                    String content = jo.optString("content_html");
                    String keyContent = jo.optString("extend_field_name");

                    extendFields.add(new ExtendField(idx, id, key, type, content, keyContent));
                }

                return extendFields;
            }
        }

        return null;
    }

    /**
     * Builds one FavBookIds per collect_source entry, with the current user's id and the given
     * type. A status other than 1, a missing body or a missing array gives an empty list.
     */
    public static List<FavBookIds> parseCollects(Pair<String, Map<String, String>> p, int type) {
        List<FavBookIds> result = new ArrayList<>();

        JSONObject json = parseJson(p.first);
        if (getStatusCode(json) == 1) {
            JSONObject body = json.optJSONObject("body");
            if (body != null) {
                JSONArray ja = body.optJSONArray("collect_source");
                if (ja != null) {
                    int len = ja.length();
                    JSONObject jo;
                    for (int i = 0; i < len; i++) {
                        jo = ja.optJSONObject(i);
                        result.add(new FavBookIds(type, jo.optInt("lib_id"), jo.optInt("group_id"), jo.optInt("item_id"), jo.optInt("collect_id"), BaseApplication.instance.getCurrentUser().id, jo.optLong("time")));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Each key of "body" becomes one FavBookIds whose book id is that key's value, 0 when not
     * numeric. The library and item ids come from page and the group from dest, so the response
     * supplies only the book ids and a shared time.
     */
    public static List<FavBookIds> parseCollectDetails(Pair<String, Map<String, String>> p, CollectTarget page, CollectGroup dest, int type, int grpType) {
        List<FavBookIds> result = new ArrayList<>();

        JSONObject json = parseJson(p.first);
        if (getStatusCode(json) == 1) {
            long time = json.optLong("time");
            JSONObject body = json.optJSONObject("body");
            Iterator<String> it = body.keys();
            while (it.hasNext()) {
                int bookId = body.optInt(it.next());
                FavBookIds ids = new FavBookIds(type, page.libId, dest.groupId, page.itemId, bookId, grpType, time);
                result.add(ids);
            }
        }

        return result;
    }

    /**
     * Parses series without saving their books (compute false), with appType as the group mask,
     * and fills each series' book ids. Non-object entries are skipped.
     */
    private static List<Series> parseItemList(DbConnection db, DatabaseSession sessionDb, JSONArray ja, int appType) throws JSONException {
        List<Series> result = new ArrayList<>();

        if (ja != null) {
            int len = ja.length();

            if (len != 0) {
                JSONObject jo;

                for (int i = 0; i < len; i++) {
                    jo = ja.optJSONObject(i);

                    if (jo != null) {
                        Series series = ApiResponseParser.parseSeriesDetail(db, sessionDb, jo, false, appType);
                        fillSeriesInfo(series);
                        result.add(series);
                    }
                }
            }
        }

        return result;
    }

    /**
     * On status 1, the record in the response root is inserted when isAdd holds and updated
     * otherwise, then the full list is read back. Any other status gives null.
     */
    public static List<BabyGrowthRecord> loadBabyBooks(DbConnection db, String data, Map<String, String> headers, boolean isAdd) throws IOException {
        String decData = decryptResponse(headers, data);

        JSONObject json = parseJson(decData);

        List<BabyGrowthRecord> records = null;

        if (getStatusCode(json) == 1) {
            BabyGrowthRecord record = parseBabyRecord(json);

            GrowthRecordDao dao = GrowthRecordDao.getInstance();

            if (isAdd) {
                dao.insert(db, record);
            } else {
                dao.update(db, record);
            }

            records = GrowthRecordDao.getInstance().queryAll(db);
        }

        return records;
    }

    /**
     * Returns a two-element list: index 0 holds the lessons from the relation tree and index 1
     * those from musicJa. The "expand" object is saved as its raw text, "" when missing, before
     * either list is parsed. sha1 is passed on as the URL template, and type as the course id.
     */
    private static List<List<MediaItem>> parseRelations(DatabaseSession sessionDb, int type, JSONObject bodyJo, JSONArray musicJa, String sha1, ArrayList<MediaLayoutInfo> containerList) throws JSONException {
        List<List<MediaItem>> items = new ArrayList<>();

        JSONArray relationJa = bodyJo.optJSONArray("relation");
        JSONObject detailsJo = bodyJo.optJSONObject("details");

        JSONObject expandJo = bodyJo.optJSONObject("expand");
        ExpandInfo dis = parseExpand(expandJo);
        ExpandInfoDao.getInstance().save(sessionDb, dis);

        List<MediaItem> items1 = new ArrayList<>();
        fillLessonTree(type, containerList, relationJa, detailsJo, items1, sha1);
        List<MediaItem> items2 = new ArrayList<>();
        fillLessons(type, musicJa, items2, sha1);

        items.add(items1);
        items.add(items2);

        return items;
    }


    /**
     * Keeps an assignment only when all three nested objects exist: limit time, finished bounds
     * and limit bounds. Entries missing any of them are skipped silently.
     */
    private static List<AppInfoBean.SectionItem> parseAssignments(JSONArray ja) {
        List<AppInfoBean.SectionItem> sectionItems = new ArrayList<>();

        if (ja != null) {
            int len = ja.length();

            JSONObject jo;
            for (int i = 0; i < len; i++) {
                jo = ja.optJSONObject(i);
                if (jo != null) {
                    int assignmentId = jo.optInt("assignment_id");

                    String assignmentName = jo.optString("assignment_name");

                    int assignmentAction = jo.optInt("assignment_action");
                    int assignmentType = jo.optInt("assignment_type");
                    int assignmentCycle = jo.optInt("assignment_cycle");

                    JSONObject limitTimeJo = jo.optJSONObject("assignment_limit_time");
                    JSONObject finishedBookBouJo = jo.optJSONObject("assignment_finished_bp");
                    JSONObject limitBookBouJo = jo.optJSONObject("assignment_limit_bp");

                    String description = jo.optString("assignment_desc");

                    if (limitTimeJo != null && finishedBookBouJo != null && limitBookBouJo != null) {
                        int status = limitTimeJo.optInt("status");
                        long start = limitTimeJo.optLong("start");
                        long end = limitTimeJo.optLong("end");
                        AppInfoBean.SectionItem.ValidityPeriod limitTime = new AppInfoBean.SectionItem.ValidityPeriod(status, start, end);
                        int bp = finishedBookBouJo.optInt("bp");
                        int freq = finishedBookBouJo.optInt("freq");
                        AppInfoBean.SectionItem.Bounds finishedBookBou = new AppInfoBean.SectionItem.Bounds(bp, freq);
                        int limitBookStatus = limitBookBouJo.optInt("status");
                        int upperLimit = limitBookBouJo.optInt("upper_limit");
                        AppInfoBean.SectionItem.Dimension limitBookBou = new AppInfoBean.SectionItem.Dimension(limitBookStatus, upperLimit);
                        AppInfoBean.SectionItem sectionItem = new AppInfoBean.SectionItem(assignmentId, assignmentName, assignmentAction, assignmentType, assignmentCycle, limitTime, finishedBookBou, limitBookBou, description);
                        sectionItems.add(sectionItem);
                    }
                }
            }
        }

        return sectionItems;
    }

    /**
     * Each lesson gets order -1, so order_num decides, plus section index -1; the whole list is
     * sorted by catRefType at the end.
     */
    private static List<MediaItem> parseLessonList(JSONArray ja, int catId, int catRefType) throws JSONException {
        ArrayList<MediaItem> result = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        if (ja != null) {
            int len = ja.length();

            JSONObject jo;
            for (int i = 0; i < len; i++) {
                jo = ja.getJSONObject(i);
                // parseLessonId prefers "id" and falls back to lesson_id.
                parseLesson(catId, result, jo, parseLessonId(jo), calendar, -1, -1, -1);
            }
        }

        MediaItem.sortItems(result, catRefType, false);

        return result;
    }

    /**
     * Parses each item, adds highlighting when a keyword is given (order is the highlight colour)
     * and stores all items under groupId and sha1 through MicroLibItemDao. A null element reaches
     * parseItem as a null JSONObject.
     */
    private static List<SearchResultItem> parseMicroLibItems(JSONArray ja, int libId, int groupId, String sha1, boolean batchAdd, String keyword, int order) {
        List<SearchResultItem> items = new ArrayList<>();

        if (ja != null) {
            int len = ja.length();

            JSONObject jo;
            for (int i = 0; i < len; i++) {
                jo = ja.optJSONObject(i);
                SearchResultItem item = parseItem(libId, jo);
                items.add(item);

                //赋予关键字
                if (keyword != null && keyword.length() > 0) {
                    highlightMatches(item, keyword, order);
                    item.keyword = keyword;
                }
            }
        }

        MicroLibItemDao dao = MicroLibItemDao.getInstance();
        if (batchAdd) {
            dao.insert(groupId, sha1, items);
        } else {
            dao.insert(groupId, sha1, items);
        }

        return items;
    }

    /**
     * A group list from a channel: items are not parsed here because itemObject is null, and each
     * group takes libId and sha1 as its owner keys.
     */
    private static List<MicroBookItem> parseMicroLibCategories(JSONArray ja, int libId, String sha1) {
        List<MicroBookItem> list = new ArrayList<>();

        if (ja != null) {
            int size = ja.length();

            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    list.add(parseGroup(jo, null, libId, sha1));
                }
            }
        }

        return list;
    }

    /**
     * Walks a flat list of folder and lesson entries and builds both the media items and the
     * layout rows. categoryPosition counts every object entry, while albumPosition counts only
     * accepted "file" entries. A folder uses its own id and displayType 1; any other entry uses
     * its parent id and displayType 2, but only "file" entries get a MediaItem. Example: folder,
     * file, file gives category positions 1, 2, 3 and album positions 0, 1, 2.
     */
    private static List<MediaItem> parseFolderTree(JSONArray ja, int type, ArrayList<MediaLayoutInfo> containerList) {
        ArrayList<MediaItem> items = new ArrayList<>();

        if (ja != null) {
            int len = ja.length();

            if (len > 0) {
                Calendar calendar = Calendar.getInstance();

                int categoryPosition = 0;
                int albumPosition = 0;

                for (int i = 0; i < len; i++) {
                    JSONObject jo = ja.optJSONObject(i);

                    if (jo != null) {
                        categoryPosition++;

                        // parent_id and level_num default to 0, so top-level entries without these
                        // keys sit at level 0 under parent 0.
                        int parentId = jo.optInt("parent_id", 0);
                        int currentId = 0;
                        int levelNum = jo.optInt("level_num", 0);
                        int itemId = 0;
                        String categoryName = "";
                        String curType = jo.optString("is_type");

                        int displayType = 0;

                        // category
                        if (curType.equals("folder")) {
                            currentId = jo.optInt("id");
                            categoryName = jo.optString("name");
                            displayType = 1;
                            // Folders get item id -1 so their layout rows can be told apart from
                            // lesson rows.
                            itemId = -1;
                        }

                        // lesson
                        else {
                            itemId = parseLessonId(jo);
                            currentId = parentId;
                            displayType = 2;
                        }

                        //file
                        MediaItem item = null;
                        if (curType.equals("file")) {
                            //item
                            albumPosition++;
                            // albumPosition serves as both order and sortOrder, and currentId, the
                            // parent id, becomes the section index.
                            item = parseLesson(type, items, jo, itemId, calendar, albumPosition, albumPosition, currentId);

                            if (item == null) {
                                //if item is null, skip it
                                albumPosition--;
                                continue;
                            }
                        }

                        //layoutItem
                        MediaLayoutInfo layoutItem = new MediaLayoutInfo(type, parentId, currentId, categoryName, levelNum, categoryPosition, displayType, itemId, albumPosition, item, "");
                        // The layout row and the media item point at each other through
                        // item.player.
                        if (item != null) {
                            item.player = layoutItem;
                        }

                        //add to list
                        containerList.add(layoutItem);
                    }
                }
            }
        }

        return items;
    }

    /**
     * A missing "cat" object gives an empty list and leaves the category type preference alone.
     * Otherwise the categories are parsed and AppPrefs.resetCategoryType(2) runs. The
     * display_style returned by parseCategories is not used here.
     */
    private static List<BookGroup> parseSubCategories(JSONObject bodyJo, int curId, int refType, String type, int lvl1Id, String lvl1Name) throws JSONException {
        ArrayList<BookGroup> subCategories = new ArrayList<>();

        if (bodyJo != null) {
            parseCategories(bodyJo, subCategories, curId, refType, type, lvl1Id, lvl1Name);
            AppPrefs.resetCategoryType(2);
        }

        return subCategories;
    }

    /**
     * Parses with server-time sync on, so a non-zero "time" also writes a ServerTimeOffset row.
     */
    static JSONObject parseJson(String data) {
        return parseJsonAndSync(data, true);
    }

    /**
     * Parses the text and records its "time" field. Any Throwable, JSONException included, is
     * rethrown unchanged through sneakyThrow, so methods without a throws clause can still pass a
     * JSONException to their caller. A null string throws as well.
     */
    private static JSONObject parseJsonAndSync(String data, boolean needSyncTime) {
        try {
            identityString(data);
            JSONObject userInfo = new JSONObject(data);
            syncServerTime(userInfo, needSyncTime);
            return userInfo;
        } catch (Throwable thrown) {
            // rethrow checked exceptions unchanged without declaring them
            throw sneakyThrow(thrown);
        }
    }

    /**
     * On status 1, saves the kind groups for appId and sha1, updates the load state and posts a
     * MicroLibKindEvent with the groups. Any other status posts the event with null, so listeners
     * hear back in both cases.
     */
    public static void dispatchCategories(int appId, String sha1, String data) throws JSONException {
        JSONObject json = parseJson(data);
        if (getStatusCode(json) == 1) {
            List<MicroLibKindGroup> groups = parseKindList(json.optJSONArray("cateResult"));
            MicroLibKindDao.getInstance().save(appId, sha1, groups);
            MicroLibLoadDao.getInstance().updateLoadState(0, 1536815751, appId, sha1, 4);
            EventBus.getDefault().post(new MicroLibKindEvent(groups));
            return;
        }
        EventBus.getDefault().post(new MicroLibKindEvent(null));
    }

    /**
     * For status 1 or 4005, finds the chapter at the index stored under id in localBookMap and
     * sets its goods as bought (isBought 1). A download-type product whose last argument is 2 is
     * then marked purchased; otherwise a sync-type product is refreshed through BookStateUpdater.
     * Null lists, unknown ids and out-of-range indices return quietly.
     */
    private static void applyBookStatus(int type, String id, ArrayList<UserMessage> chapterList, HashMap<String, Integer> localBookMap, int status) {
        if (chapterList == null) {
            return;
        }

        if (localBookMap == null) {
            return;
        }

        if (type == 1 || type == 4005) {
            Integer position = localBookMap.get(id);
            if (position == null) {
                return;
            }

            // The index comes from queueDownloadItems and can be stale if the list changed since,
            // so it is bounds-checked before use.
            if (position < 0 || position >= chapterList.size()) {
                return;
            }

            UserMessage chapter = chapterList.get(position);
            BookDetail book = chapter.product;

            if (book != null) {
                BookStateListener bookStateListener = chapter.goods;

                if (bookStateListener != null) {
                    bookStateListener.isBought = 1;

                    if (BookSetUtils.isDownloadType(book.type) && status == 2) {
                        chapter.product.purchased = true;
                    } else if (BookSetUtils.isSyncType(chapter.product.type)) {
                        BookStateUpdater.update(chapter.product, chapter.goods);
                    }
                }
            }
        }
    }
    /**
     * Builds layout rows from the "relation" entries. An entry with category_type 2 adds a
     * category row, then one lesson row per id in its comma-separated lesson_files, with each
     * lesson's data looked up in detailsJo by that id. Any other entry adds only a category row.
     * categoryCount, the number of type-2 entries so far, becomes each lesson's sortOrder, and the
     * entry id becomes its section index.
     */
    private static void fillLessonTree(int catId, ArrayList<MediaLayoutInfo> curLayout, JSONArray relationJa, JSONObject detailsJo, List<MediaItem> items, String sha1) throws JSONException {
        if (relationJa != null) {
            int len = relationJa.length();

            if (len > 0) {
                Calendar calendar = Calendar.getInstance();

                int categoryPosition = 0;
                int albumPosition = 0;
                int categoryCount = 0;

                for (int i = 0; i < len; i++) {
                    JSONObject jo = relationJa.getJSONObject(i);

                    if (jo != null) {
                        categoryPosition++;

                        int categoryId = jo.optInt("id");
                        String categoryName = jo.optString("cate_name");
                        int levelNum = jo.optInt("level_num");

                        int pid = jo.optInt("pid");
                        int categoryType = jo.optInt("category_type");
                        String categoryCover = jo.optString("category_cover");

                        // category
                        if (categoryType == 2) {
                            categoryCount++;

                            MediaLayoutInfo category = new MediaLayoutInfo(catId, pid, categoryId, categoryName, levelNum, categoryPosition, 1, -1, -1, null, false, categoryType, categoryCover);

                            curLayout.add(category);

                            //files
                            String lessonFilesStr = jo.optString("lesson_files");
                            // Example: "11,12" gives ids "11" and "12". An empty lesson_files
                            // still gives one empty id, which finds no detail but has already
                            // advanced both position counters.
                            String[] lessonFiles = lessonFilesStr.split(",");

                            for (String lessonId : lessonFiles) {
                                categoryPosition++;
                                albumPosition++;

                                //item
                                if (detailsJo != null) {
                                    JSONObject lesson = detailsJo.optJSONObject(lessonId);

                                    if (lesson != null) {
                                        int itemId = parseLessonId(lesson);

                                        MediaItem item = parseLessonDetail(catId, items, lesson, itemId, calendar, albumPosition, categoryCount, true,
                                                false, sha1, categoryId, categoryCover);

                                        // A rejected lesson rolls back both counters so the next
                                        // accepted lesson takes its place; an id missing from
                                        // detailsJo does not roll them back.
                                        if (item == null) {
                                            categoryPosition--;
                                            albumPosition--;
                                            continue;
                                        }

                                        int musicLevel;
                                        int musicParentId;
                                        // For an isStandalone lesson, the last layout row is
                                        // removed and the lesson takes the category's level and
                                        // parent; otherwise it sits one level deeper, under the
                                        // category id.
                                        if (item.isStandalone() && !curLayout.isEmpty()) {
                                            //remove category
                                            curLayout.remove(curLayout.size() - 1);
                                            musicLevel = levelNum;
                                            musicParentId = pid;
                                        } else {
                                            musicLevel = levelNum + 1;
                                            musicParentId = categoryId;
                                        }

                                        MediaLayoutInfo music = new MediaLayoutInfo(catId, musicParentId, -1, categoryName, musicLevel, categoryPosition, 2, itemId, albumPosition, item, false, categoryCover);
                                        item.player = music;

                                        curLayout.add(music);
                                    }
                                }
                            }
                        } else {
                            // Non-type-2 entries keep the current albumPosition as their position
                            // but add no lessons.
                            MediaLayoutInfo item = new MediaLayoutInfo(catId, pid, categoryId, categoryName, levelNum, categoryPosition, 1, -1, albumPosition, null, false, categoryType, categoryCover);

                            curLayout.add(item);
                        }
                    }
                }
            }
        }
    }
    /**
     * Adds template lessons from musicJa. Each lesson uses its array index as order and sortOrder
     * while parsing, shows the "name" field, takes lesson_id (default -1) as id and the entry's id
     * as section index. Each accepted lesson's sortOrder is then set to 9999. The calendar is null
     * because template lessons skip the date step.
     */
    private static void fillLessons(int catId, JSONArray ja, List<MediaItem> items, String sha1) throws JSONException {
        if (ja != null) {
            int len = ja.length();

            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject jo = ja.getJSONObject(i);

                    int itemId = jo.optInt("lesson_id", -1);
                    //item
                    MediaItem item = parseLessonDetail(catId, items, jo, itemId, null, i, i, true,
                            true, sha1, jo.optInt("id", -1), "");

                    if (item != null) {
                        // The fixed 9999 replaces the index-based sortOrder set during parsing.
                        item.sortOrder = 9999;
                    }
                }
            }
        }
    }

    /**
     * Multiplies the server time by 1000 and stores it together with the local clock in a
     * ServerTimeOffset row, which also becomes BaseApplication.serverTimeOffset. Example: server
     * time 1000 is stored as 1000000.
     */
    private static void applyServerTime(long realTime) {
        ServerTimeOffsetDao dao = DatabaseDictMain.getInstance(BaseApplication.instance).serverTimeOffsetDao();
        ServerTimeOffset offset = new ServerTimeOffset(realTime * 1000, System.currentTimeMillis());
        dao.insert(offset);
        BaseApplication.instance.serverTimeOffset = offset;
    }

    /**
     * syncServer false means only the book_invalid branch of handleAccessState can fire; the kick
     * branch needs a connection.
     */
    private static void handleAccessError(BaseInfoBean infoBean) {
        handleAccessState(infoBean, false, null);
    }

    private static void handleAccessState(BaseInfoBean infoBean, boolean syncServer, DbConnection db) {
        // A kick is handled only when syncServer is set; otherwise an invalid-book flag sends the
        // broadcast.
        if (syncServer && infoBean.beenKick()) {
            handleKick(db);
        } else if (infoBean.bookInvalid()) {
            BroadcastHelper.send(new Intent("book_invalid"));
        }
    }

    /**
     * If clearing the cache throws, the error is logged and saveDefaultRecord installs a blank
     * user instead. The kick broadcast is sent in both cases.
     */
    private static void handleKick(DbConnection db) {
        try {
            clearUserCache(db);
        } catch (Exception e) {
            ErrorLogger.log(e);
            saveDefaultRecord(null);
        }
        BroadcastHelper.sendKickBroadcast();
    }

    /**
     * Saves a service record unless serviceType is -1 or 6; catId -1 also sets
     * BaseApplication.recordChanged. The web URL is saved for every type. parseServiceInfo passes
     * its signed flag as catId, so a response without "signed" (default -1) sets recordChanged.
     */
    private static void saveBookRecord(DbConnection db, int businessId, int catId, long time, ClassroomInfo classroomInfo) {
        int recordState = classroomInfo.serviceType;

        if (recordState != -1 && recordState != 6) {
            ContentValues cv = new ContentValues();
            ContentDao dao = ContentDao.getInstance();

            ServiceRecord sr = new ServiceRecord(classroomInfo.serviceId, businessId, classroomInfo.title, time, classroomInfo.summary, classroomInfo.url, catId, classroomInfo.serviceType);
            dao.saveServiceRecord(db, businessId, cv, sr);

            if (catId == -1) {
                BaseApplication.instance.recordChanged = true;
            }
        }

        ContentDao dao = ContentDao.getInstance();
        dao.saveWebUrl(db, classroomInfo);
    }

    /**
     * Passes the app values to UserDataDao; appIdentifier comes before companyId in the DAO call.
     */
    private static void saveAppConfig(DbConnection db, int appType, int companyId, String companyIdentifier, String appIdentifier, String coinName, String speedUrl, String shareUrl) {
        UserDataDao.getInstance().saveRecord(db, appType, appIdentifier, companyId, companyIdentifier, coinName, speedUrl, shareUrl);
    }

    /**
     * Replaces the stored resources of one book only when hasResources holds. The old resources
     * are deleted first, then layouts when there are any, the media items, the download time and
     * the queue.
     */
    private static void saveBookResources(DbConnection dbConnection, DatabaseSession dbSession, int fakeId, boolean hasResources, ArrayList<MediaLayoutInfo> layoutInfoList, List<MediaItem> mediaItemList, DownloadQueue downloadQueue) {
        if (hasResources) {
            BookSync.getInstance().deleteResources(dbSession, fakeId);

            if (!layoutInfoList.isEmpty()) {
                BookSync.getInstance().insertLayoutInfos(dbSession, layoutInfoList);
            }

            MediaSync.saveMediaItems(dbSession, fakeId, mediaItemList, null);

            DownloadTimeSync.getInstance().updateDownloadTime(dbSession, fakeId);

            BookSync.getInstance().insertDownloadQueue(dbSession, downloadQueue);
        }
    }

    /**
     * On status 1, parses and saves the "book" array and notifies listeners when at least one book
     * was kept.
     */
    public static void syncBooks(DbConnection connection, DatabaseSession dbSession, String response) throws JSONException {
        JSONObject json = parseJson(response);
        int status = checkStatus(json, connection);

        if (status == 1) {
            List<BookItem> itemList = parseItems(connection, dbSession, json.optJSONArray("book"));
            if (!itemList.isEmpty())
                BroadcastHelper.notifyDataChanged();
        }
    }

    /**
     * The contact name is always saved, even when empty; phone and email are saved only when
     * non-empty, so a blank value leaves whatever was stored.
     */
    private static void saveAppInfo(DbConnection connection, AppInfoBean appInfo) {
        UserDataDao.getInstance().saveName(connection, appInfo.contact.contactName);
        BaseApplication.instance.contactSettings.setName(appInfo.contact.contactName);
        if (!TextUtils.isEmpty(appInfo.contact.contactNumber)) {
            UserDataDao.getInstance().savePhone(connection, appInfo.contact.contactNumber);
            BaseApplication.instance.contactSettings.setPhone(appInfo.contact.contactNumber);
        }
        if (!TextUtils.isEmpty(appInfo.contact.contactEmail)) {
            UserDataDao.getInstance().saveEmail(connection, appInfo.contact.contactEmail);
            BaseApplication.instance.contactSettings.setEmail(appInfo.contact.contactEmail);
        }
    }

    /**
     * Updates each series in "result" with its thumbnail and its comma-joined book ids, counting
     * the ids that the known Series in mapSeries does not have yet. Series that
     * updateSeriesAndShelf reports as changed and that exist in mapSeries are queued for a detail
     * request with their company id and update time. Example: known ids {1, 2} and response [2, 3]
     * give "2,3" and one new id, "3".
     */
    public static void syncSeries(DbConnection connection, String response, SparseArray<Series> mapSeries) throws JSONException {
        JSONObject json = parseJson(response);
        int status = checkStatus(json, connection);
        if (status == 1) {
            UserDataDao.getInstance().updateSyncTime(connection, 7);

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
                // Non-object entries are skipped without stopping the loop.
                if (jsonObj == null)
                    continue;

                int seriesId = jsonObj.optInt("series_id");
                String thumb = jsonObj.optString("thumbnail");
                JSONArray bookIdJsons = jsonObj.optJSONArray("book_ids");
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
                            if (series != null && !series.bookIds.contains(bookId)) {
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

            // Both maps fill together, so the double check only guards the request when no series
            // changed.
            if (!map.isEmpty() && !timeMap.isEmpty())
                BookDetailWorker.sendAsyncRequestWithLogin(map, timeMap);
        }
    }

    /**
     * On status 1, the wallet's amount is set to 0.0 before being saved for the current user, and
     * the event reports success; any other status posts a failure event and saves nothing.
     */
    public static void applyPromoResult(DbConnection connection, String response, Map<String, String> params, PromoWallet promoRequest) throws IOException {
        final JSONObject jsonObject = parseJson(decryptResponse(params, response));
        int status = getStatusCode(jsonObject);

        if (status == 1) {
            promoRequest.amount = 0.0;
            PromoWalletDao.getInstance().save(connection, promoRequest, BaseApplication.instance.getCurrentUser().id);
            EventBus.getDefault().post(new PromoResultEvent(true));
        } else {
            EventBus.getDefault().post(new PromoResultEvent(false));
        }
    }

    private static void queueDownloadItems(DbConnection connection, ArrayList<UserMessage> localBookItems, HashMap<String, String> updateCoverIds, HashMap<String, String> updateCoverMds, HashMap<String, String> insertCoverIds, HashMap<String, String> insertCoverMds, int sdLimitPerPageForDownload, boolean downloadAll, StringBuilder sbBid, HashMap<String, Integer> mapStateToSort, boolean collectBid) {
        if (!localBookItems.isEmpty()) {
            // only the last item of the list is handled
            int size = localBookItems.size();
            int lastIndex = size - 1;
            final UserMessage chapter = localBookItems.get(lastIndex);
            if (chapter.isContentItem()) {
                // parseMessages calls this right after adding a chapter, so the last item is that
                // chapter and lastIndex is its position. appendBookId records that position under
                // the chapter's accessory content, and applyBookStatus later uses it to find the
                // chapter again.
                appendBookId(downloadAll, sbBid, mapStateToSort, collectBid, lastIndex, chapter);

                // A content chapter with a product is also put on the shelf when downloadAll holds
                // or the shelf flag equals 1; link chapters only get their id appended.
                if (chapter.product != null && (downloadAll || sdLimitPerPageForDownload == 1)) {
                    collectUnsavedItem(connection, updateCoverIds, updateCoverMds, insertCoverIds, insertCoverMds, chapter);
                }
            } else if (chapter.isLinkItem()) {
                appendBookId(downloadAll, sbBid, mapStateToSort, collectBid, lastIndex, chapter);
            }
        }
    }

    /**
     * Adds each parsed item unless parseItem drops it or an equal item is already in the list, so
     * duplicates across calls sharing one list are skipped. existShelfTag true turns off the
     * company filter.
     */
    private static void parseBookItems(DbConnection connection, ArrayList<ProductInfo> bookItemList, JSONArray bookJsonList, int shelfId, boolean existShelfTag) throws JSONException {
        if (bookJsonList != null) {
            int len = bookJsonList.length();
            for (int j = 0; j < len; j++) {
                JSONObject jsonObject = bookJsonList.getJSONObject(j);

                ProductInfo bookItem = parseItem(connection, jsonObject, shelfId, !existShelfTag);
                if (bookItem != null && !bookItemList.contains(bookItem)) {
                    bookItemList.add(bookItem);
                }
            }
        }
    }

    /**
     * Inserts the chapter's book (type 1) or series (type 2) into the current user's shelf. When
     * insertBook returns -66666, books go into the insert maps and series into the update maps,
     * keyed by id with company id and update time. Any other return value adds nothing.
     */
    private static void collectUnsavedItem(DbConnection connection, HashMap<String, String> updateCoverIds, HashMap<String, String> updateCoverMds, HashMap<String, String> insertCoverIds, HashMap<String, String> insertCoverMds, UserMessage chapter) {
        int originBookType = chapter.isBook() ? 1 : 2;
        long insertTs = BookInsertDao.insertBook(
                connection,
                BaseApplication.instance.getCurrentUser().id,
                chapter.product.id,
                originBookType,
                chapter.product.companyIdentifier,
                chapter.product.updateTime,
                chapter.product.companyId,
                null,
                false);

        if (insertTs == -66666L) {
            if (BookSetUtils.isBookType(originBookType)) {
                insertCoverIds.put(String.valueOf(chapter.product.id), String.valueOf(chapter.product.companyId));
                insertCoverMds.put(String.valueOf(chapter.product.id), String.valueOf(chapter.product.updateTime));
            } else if (BookSetUtils.isSeriesType(originBookType)) {
                updateCoverIds.put(String.valueOf(chapter.product.id), String.valueOf(chapter.product.companyId));
                updateCoverMds.put(String.valueOf(chapter.product.id), String.valueOf(chapter.product.updateTime));
            }
        }
    }

    /**
     * Parses the buy records with the company filter on. ContentDao fills the update and insert
     * maps, and detail requests go out for both groups, the insert group through the login
     * variant. The items are then saved, the sync time is recorded under shelfId and listeners are
     * notified.
     */
    private static void syncBookItems(DbConnection connection, JSONArray bookJsonList, int shelfId) throws JSONException {
        ArrayList<ProductInfo> bookItemList = new ArrayList<>();

        parseBookItems(connection, bookItemList, bookJsonList, shelfId, false);

        // check and sync cover
        HashMap<String, String> updateCoverIds = new HashMap<>();
        HashMap<String, String> insertCoverIds = new HashMap<>();

        HashMap<String, String> updateCoverMds = new HashMap<>();
        HashMap<String, String> insertCoverMds = new HashMap<>();

        ContentDao.getInstance().updateProductInfos(connection, updateCoverIds, updateCoverMds, insertCoverIds, insertCoverMds, bookItemList);

        if (!updateCoverIds.isEmpty() && !updateCoverMds.isEmpty()) {
            BookDetailWorker.sendAsyncRequest(updateCoverIds, updateCoverMds);
        }
        if (!insertCoverIds.isEmpty() && !insertCoverMds.isEmpty()) {
            BookDetailWorker.sendAsyncRequestWithLogin(insertCoverIds, insertCoverMds);
        }

        BookProductDao.getInstance().saveBookItems(connection, bookItemList);
        UserDataDao.getInstance().updateSyncTime(connection, shelfId);

        BroadcastHelper.notifyDataChanged();
    }

    /**
     * Replaces the stored course data for fakeId: the old resources are deleted, then layouts when
     * there are any, the media items with the template lessons, and finally the course templates.
     */
    private static void saveChannelData(DatabaseSession dbSession, int fakeId, ArrayList<MediaLayoutInfo> layoutInfoList, List<MediaItem> mediaResourceInfoList, List<CourseTemplate> bookLinkList, List<MediaItem> mediaItemList) {
        BookSync.getInstance().deleteResources(dbSession, fakeId);

        if (!layoutInfoList.isEmpty()) {
            BookSync.getInstance().insertLayoutInfos(dbSession, layoutInfoList);
        }

        MediaSync.saveMediaItems(dbSession, fakeId, mediaResourceInfoList, mediaItemList);

        CourseTemplateSync.saveTemplates(dbSession, fakeId, bookLinkList);
    }

    /**
     * Blocks the calling thread until the image loader finishes the attachment image, and once
     * more for attachment.url when isRequired holds. Execution and interrupt errors are printed
     * and not rethrown, so one failed image does not stop the others.
     */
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

    /**
     * An empty search tip is replaced by the book_store_home string resource; a non-empty one is
     * kept.
     */
    private static void setDefaultTitle(AppInfoBean appInfoBean) {
        if (TextUtils.isEmpty(appInfoBean.appSearchTipText)) {
            appInfoBean.appSearchTipText = BaseApplication.instance.getString(R.string.book_store_home);
        }
    }

    /**
     * Only the value 2 sets the suite flag; other values leave it unchanged.
     */
    private static void applyFlagForType(BookDetail bookDetail, int originBookType) {
        if (originBookType == 2)
            bookDetail.setSuite(true);
    }

    /**
     * A null record is replaced by a blank user with id 0, empty strings and the current time. In
     * either case it becomes the current user, and the org list is synced.
     */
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
        BaseApplication.instance.setCurrentUser(record);
        ThirdPartyLogin.syncOrgList(true);
    }

    /**
     * Collects the state listeners of all items and, if QrResult has no promoType yet, takes the
     * first listener whose id equals limitType. With a promoType set, isPromo becomes dataType ==
     * 2 for a book item type and parseSeriesPurchase's result over all listeners for a series
     * type. Any other item type returns without touching isPromo, and a null qrResult does
     * nothing.
     */
    private static void updateBookFlag(QrResult qrResult, ArrayList<ProductInfo> items, int limitType, int dataType) {
        if (qrResult != null) {
            ArrayList<BookStateListener> listeners = new ArrayList<>();

            for (ProductInfo item : items) {
                listeners.add(item.stateListener);

                // keep the first state whose type matches
                if (qrResult.promoType == null) {
                    BookStateListener l = item.stateListener;
                    if (l != null && l.id == limitType) {
                        qrResult.promoType = l;
                    }
                }
            }

            boolean promoOk = false;
            if (qrResult.promoType != null) {
                if (BookSetUtils.isBookType(qrResult.itemType) && dataType == 2) {
                    promoOk = true;
                } else if (BookSetUtils.isSeriesType(qrResult.itemType)) {
                    promoOk = (Boolean) BookPurchaseParser.parseSeriesPurchase(listeners).first;
                } else {
                    return;
                }
                qrResult.isPromo = promoOk;
            }
        }
    }

    /**
     * When bookIdsText is empty it is built from the books' ids, for example "4,9". bookIds is
     * then loaded from that text. A series with neither keeps its bookIds as they were.
     */
    private static void fillSeriesInfo(Series series) {
        // filter book id
        if (TextUtils.isEmpty(series.bookIdsText)) {
            if (!series.books.isEmpty())
                series.bookIdsText = joinIds(series.books);
        }

        if (!TextUtils.isEmpty(series.bookIdsText))
            series.bookIds = BookProductDao.getInstance().loadBookIds(series.bookIdsText);
    }

    /**
     * Colours the matches in bookName and isbn with highlightColor. A search key of "*" alone
     * colours both texts whole. Any other key is split on spaces; each word is escaped through
     * SearchTextUtil, then "*" and "?" are turned into ".*" and ".?" and matched without regard to
     * case. Every match of every word gets its own span, so overlapping words stack colours.
     */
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

    /**
     * Background handling of one micro-library group. On status 1, "group" is parsed together with
     * "group_items", which also stores the items. The group is cached and a MicroGroupEvent
     * carries it with pageTotal; any other status posts a failure event. An exception is only
     * logged, so no event follows it. The connection opened here is closed in finally.
     */
    @SuppressLint("CheckResult")
    public static void dispatchCategories(String json, final int orgId, final String app) {
        Completable.create(emitter -> {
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
        }).subscribeOn(Schedulers.io()).subscribe(() -> {

        }, ErrorLogger::log);
    }

    /**
     * Parses the page list of a micro library on the io scheduler. Pages are sorted by MicroPage's
     * natural order before being cached for orgId and app. A success event carries the sorted
     * list, while a non-1 status posts failure. As in dispatchCategories, an exception is only
     * logged.
     */
    @SuppressLint("CheckResult")
    public static void loadMicroLibPages(String json, final int orgId, final String app, final int libId) {
        Completable.create(emitter -> {
            DbConnection connection = BookDbManager.getInstance().openDatabase();

            try {
                JSONObject obj = parseJson(json);
                int status = checkStatus(obj, connection);

                if (status == 1) {
                    List<MicroPage> pageList = new ArrayList<>();
                    JSONArray jsonArray = obj.optJSONArray("pageInfo");
                    if (jsonArray != null) {
                        int pageTotal = jsonArray.length();
                        // An empty pageInfo array still caches and posts an empty list as success.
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
        }).subscribeOn(Schedulers.io()).subscribe(() -> {

        }, ErrorLogger::log);
    }

    /**
     * Applies a micro-library book page. On status 1 the page info is saved and the theme colour
     * is taken from baseInfo. The channels are parsed as micro-library channels, with groupUid as
     * location type, a fixed constant as location id and the colour as style key, and trial info
     * is read before a success event. Any other status posts failure.
     */
    @SuppressLint("CheckResult")
    public static void loadMicroLibBook(String json, final int orgId, final String app, final int libId, final int groupUid, final int pageId) {
        Completable.create(emitter -> {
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
                        // Every object entry overwrites the colour, so the last one with
                        // theme_color wins; an entry without it sets "".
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
        }).subscribeOn(Schedulers.io()).subscribe(() -> {

        }, ErrorLogger::log);
    }

    /**
     * Runs a micro-library search on the io scheduler. The highlight colour is read from resources
     * before parsing. On status 1, the results are highlighted and stored under orgId and app, and
     * the event carries items, totalPage and typeStr. Both the catch block and the subscribe error
     * handler post a failure event with status 0, so a thrown Exception still gives the screen an
     * answer.
     */
    @SuppressLint("CheckResult")
    public static void searchMicroLib(String json, final int orgId, final String app, final String libraryID, final String searchKey, final String typeStr) {
        Completable.create(emitter -> {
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
        }).subscribeOn(Schedulers.io()).subscribe(() -> {

        }, e -> {
            ErrorLogger.log(e);
            EventBus.getDefault().post(new MicroSearchEvent(false, 0, libraryID, searchKey));
        });
    }

    /**
     * Loads the contents of one library item on the io scheduler. On status 1, the extend fields
     * are attached to the item and the event carries it. cached becomes 1 when
     * MicroLibCacheManager.saveItems returns true, 0 otherwise; any other status posts a failure
     * event.
     */
    @SuppressLint("CheckResult")
    public static void loadMicroLibDetail(String jsonStr, final SearchResultItem item, final String sha1, final int currentGroupId, final int targetGroupId, final String keyword) {
        Completable.create(e -> {
            DbConnection conn = BookDbManager.getInstance().openDatabase();
            try {
                JSONObject json = parseJson(jsonStr);
                int code = checkStatus(json, conn);

                if (code == 1) {
                    JSONArray itemContents = json.optJSONArray("item_contents");
                    List<ExtendField> contents = parseExtendFields(item.type, itemContents);
                    MicroLibEvent event = new MicroLibEvent(true, code);
                    item.contents = contents;
                    event.item = item;

                    item.cached = MicroLibCacheManager.getInstance().saveItems(item.groupId, sha1, currentGroupId, targetGroupId, keyword) ? 1 : 0;
                    EventBus.getDefault().post(event);
                } else {
                    MicroLibEvent event = new MicroLibEvent(false, code);
                    EventBus.getDefault().post(event);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, ErrorLogger::log);
    }

    /**
     * Finishes parseMessages. Detail requests go out for the two map pairs it filled, the login
     * variant for the second. Listeners are notified when buy holds. If any ids were appended, the
     * trailing comma is removed and the ids go to ApiRequests.activateDevice. Its response is
     * applied through parseBuyResult in non-series mode with the same chapters and index map, and
     * -11111 clears the purchase cache for the current user. onError does nothing.
     */
    private static void syncPendingBooks(final ArrayList<UserMessage> chapters,
                                         boolean buy, final StringBuilder sb,
                                         final HashMap<String, Integer> buyMap,
                                         HashMap<String, String> bookInfo, HashMap<String, String> bookIds,
                                         HashMap<String, String> seriesInfo, HashMap<String, String> seriesIds) throws JSONException {
        if (!seriesInfo.isEmpty() && !seriesIds.isEmpty()) {
            BookDetailWorker.sendAsyncRequest(seriesInfo, seriesIds);
        }

        if (!bookInfo.isEmpty() && !bookIds.isEmpty()) {
            BookDetailWorker.sendAsyncRequestWithLogin(bookInfo, bookIds);
        }

        if (buy) {
            BroadcastHelper.notifyDataChanged();
        }

        if (sb.length() > 0) {
            // 去掉末尾的逗号
            sb.deleteCharAt(sb.length() - 1);

            try {
                ApiRequests.activateDevice(sb.toString(), new ApiCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> headers) {
                        DbConnection conn = BookDbManager.getInstance().openDatabase();
                        try {
                            // The callback opens and closes its own connection, since it runs
                            // after parseMessages has returned.
                            int result = parseBuyResult(conn, response, null, false, chapters, buyMap, headers);

                            if (result == -11111) {
                                BookPurchaseParser.clearCache(BaseApplication.instance.getCurrentUser().id);
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        } finally {
                            BookDbManager.getInstance().closeDatabase();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            } catch (UnsupportedEncodingException e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * 第一个附件在当前线程下载，其余的在线程池中下载
     */
    private static void downloadAppInfos(final List<AppInfoBean.Attachment> attachmentList) {
        // An empty list returns before get(0), so only the first attachment is loaded on the
        // calling thread and the rest go to the executor.
        if (attachmentList.isEmpty()) {
            return;
        }

        AppInfoBean.Attachment single = attachmentList.get(0);
        preloadAttachment(single);

        // The task reads attachmentList later on another thread, starting at index 1 because index
        // 0 was already loaded above.
        BaseApplication.instance.executor.execute(() -> {
            int size = attachmentList.size();

            for (int i = 1; i < size; i++) {
                AppInfoBean.Attachment attachment = attachmentList.get(i);
                preloadAttachment(attachment);
            }
        });
    }

    /**
     * Saves the ads of one item. Both "advertisement" and "advertisement_tactics" must exist; if
     * either is missing nothing changes. The ad entities are inserted, the position rows for
     * infoType and infoItemId are cleared and rewritten, and the tactics row stores skip_status.
     * filename is image_url.url1, "" when image_url is missing.
     */
    public static void saveAdvertisements(JSONObject json, int infoType, int infoItemId) {
        List<AdEntity> entities = new ArrayList<>();
        List<AdPositionEntity> positions = new ArrayList<>();
        JSONArray array = json.optJSONArray("advertisement");
        JSONObject tactics = json.optJSONObject("advertisement_tactics");

        if (tactics == null || array == null) {
            return;
        }

        int skipStatus = tactics.optInt("skip_status");
        int size = array.length();

        for (int i = 0; i < size; i++) {
            JSONObject tmpJSON = array.optJSONObject(i);
            int id = tmpJSON.optInt("id");
            long duration = tmpJSON.optLong("duration");
            JSONObject image_url = tmpJSON.optJSONObject("image_url");
            String filename = image_url != null ? image_url.optString("url1") : "";

            entities.add(new AdEntity(id, filename, duration));
            positions.add(new AdPositionEntity(id, infoType, infoItemId));
        }

        ADDatabase db = ADDatabase.getInstance(BaseApplication.instance);
        db.adEntityDao().insertAll(entities);

        AdPositionDao adPositionDao = db.adPositionDao();
        // Clearing first leaves only this response's ads attached to the item, even when the new
        // list is empty.
        adPositionDao.clearAds(infoType, infoItemId);
        adPositionDao.insertAll(positions);

        AdTactics adTactics = new AdTactics(skipStatus, infoType, infoItemId);

        db.adTacticsDao().insert(adTactics);
    }

    /**
     * Sets the suite flag only when detail is non-null, its series counts as bought per
     * BookSetUtils and is_exist_buy_series is 2.
     */
    private static void applySeriesBuyStatus(JSONObject json, BookDetail detail) {
        int status = json.optInt("is_exist_buy_series");

        if (detail != null &&
                BookSetUtils.isSeriesBought(detail.series)
                && status == 2
        ) {
            detail.setSuite(true);
        }
    }

    /**
     * A missing or 0 "time" leaves everything unchanged. Otherwise the value goes to AppPrefs and
     * BaseApplication.serverTime, and notify also writes an offset row through applyServerTime.
     */
    private static void syncServerTime(JSONObject json, boolean notify) {
        long serverTime = json.optLong("time");

        if (serverTime != 0) {
            AppPrefs.setServerTime(serverTime);
            BaseApplication.instance.serverTime = serverTime;

            if (notify) {
                applyServerTime(serverTime);
            }
        }
    }

    /**
     * 将未购买的bookId添加进列表
     */
    private static void appendBookId(boolean buy, StringBuilder sb, HashMap<String, Integer> buyMap, boolean bought, int buyResult, UserMessage chapter) {
        // Appends the content and a comma only when buy holds and bought does not; buyMap maps the
        // same content to buyResult, the chapter's index. A repeated content appends the id again
        // and overwrites its index with the later one.
        if (buy && !bought) {
            sb.append(chapter.accessoryContent).append(",");

            buyMap.put(chapter.accessoryContent, buyResult);
        }
    }

    /**
     * True for types UserMessage.isValidType rejects; a valid type passes only when its attachment
     * was parsed.
     */
    private static boolean canAccess(int itemCount, BookDetail detail) {
        return !UserMessage.isValidType(itemCount) || detail != null;
    }

    /**
     * A sticky OR: once visible is true it stays true. parseMessages uses it to remember whether
     * any message so far carried a parsed book or series.
     */
    private static boolean isFlaggedOrPresent(boolean iapDomain, BookDetail detail) {
        boolean visible = iapDomain;

        if (!visible) {
            visible = (detail != null);
        }

        return visible;
    }

    /**
     * Returns {url, name, playTime}. All three are null when "bgm" is missing, and url is null
     * when the nested "url" object is missing.
     */
    private static String[] parseBgm(JSONObject bookJson) {
        JSONObject bgmObj = bookJson.optJSONObject("bgm");
        String url = null;
        String name = null;
        String playTime = null;

        if (bgmObj != null) {
            JSONObject urlObj = bgmObj.optJSONObject("url");
            name = bgmObj.optString("name");
            playTime = bgmObj.optString("play_time");

            if (urlObj != null) {
                url = urlObj.optString("audio_file_url");
            }
        }

        return new String[]{url, name, playTime};
    }

    /**
     * On status 1, clears all stored items through BookCleanupDao using its own connection. A
     * failure there is printed, and the status is still returned.
     */
    public static int fetchAndStoreResult(Pair<String, Map<String, String>> pair) throws IOException {
        String json = decryptResponse(pair.second, pair.first);
        JSONObject jsonObject = parseJson(json);

        int result = getStatusCode(jsonObject);

        if (result == 1) {
            DbConnection conn = BookDbManager.getInstance().openDatabase();
            try {
                BookCleanupDao.getInstance().clearAll(conn);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        }

        return result;
    }

    /**
     * 解析appInfo的themeColor
     *
     * @param bean appInfo信息
     * @return theme颜色
     */
    private static int parseThemeColor(AppInfoBean bean) {
        // White is the result when appBackColor is empty or not a colour Color.parseColor accepts;
        // the exception is printed, not thrown.
        int color = Color.WHITE;
        try {
            color = Color.parseColor(bean.appBackColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * 优先取id，没有时取lesson_id
     */
    private static int parseLessonId(JSONObject json) {
        // Example: {"id":5,"lesson_id":9} gives 5; {"lesson_id":9} gives 9; neither key gives 0.
        // An explicit id of -1 also falls back to lesson_id.
        int id = json.optInt("id", -1);
        return id == -1 ? json.optInt("lesson_id") : id;
    }

    /**
     * Parses a single series. A non-1 status gives an item holding only the status. On status 1,
     * classroom-type series read their services from "web" or "book", the books are parsed and
     * saved, book ids are filled, and a refresh broadcast goes out when hasLogin holds. The
     * product and series flag are saved after that. null comes back when "series" is missing or
     * parsing throws before the item is built; the exception is printed.
     */
    public static BookShelfItem parseSeriesResult(DbConnection conn, DatabaseSession session, String jsonStr, boolean hasLogin) {
        BookShelfItem result = null;
        JSONObject json = parseJson(jsonStr);
        int responseStatus = handleStatus(conn, json, hasLogin);

        if (responseStatus == 1) {
            JSONObject seriesJson = json.optJSONObject("series");

            if (seriesJson != null) {
                // The BookDbManager open here is paired with the close in finally, around the
                // whole parse.
                BookDbManager.getInstance().openDatabase();
                try {
                    Series series = parseSeries(conn, session, seriesJson);
                    JSONArray bookArray = json.optJSONArray("book");
                    ArrayList<ClassroomInfo> books;

                    // Non-classroom series get an empty service list, not null.
                    if (BookSetUtils.isClassroomType(series.type)) {
                        JSONArray webArray = json.optJSONArray("web");
                        books = webArray != null ? parseBookList(conn, webArray) : parseBookList(conn, bookArray);
                    } else {
                        books = new ArrayList<>();
                    }

                    series.services = books;
                    series.books = parseItems(conn, session, bookArray);
                    fillSeriesInfo(series);

                    result = new BookShelfItem(series, 0, series.totalCount, responseStatus);

                    if (hasLogin) {
                        BroadcastHelper.sendRefreshBroadcast();
                    }

                    BookProductDao.getInstance().saveProduct(conn, series.id, series);
                    ContentDao.getInstance().saveSeriesFlag(conn, series, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    BookDbManager.getInstance().closeDatabase();
                }
            }
        } else {
            result = new BookShelfItem(null, 0, null, responseStatus);
        }

        return result;
    }

    /**
     * Parses one service detail. On status 1, a ClassroomInfo is built from "info" and saved
     * through saveBookRecord, with subItemType as business id and signed (default -1) as catId.
     * Any other status gives null. Type 6 reads createdate and chooses news_url or url by news
     * type, while other types read startdate, enddate and url. Dates are multiplied by 1000.
     */
    public static ClassroomInfo parseServiceInfo(DbConnection conn, String jsonStr, int subItemType) {
        JSONObject rootJson = parseJson(jsonStr);
        int responseStatus = checkStatus(rootJson, conn);

        if (responseStatus == 1) {

            int serviceType = rootJson.optInt("service_type");
            int serviceId = rootJson.optInt("service_id");

            JSONObject jsonObject = rootJson.optJSONObject("info");
            int signed = jsonObject.optInt("signed", -1);
            long signedTime = jsonObject.optLong("signed_time");
            // 签到时间缺失时使用本地当前时间

            if (signedTime == 0) {
                signedTime = System.currentTimeMillis() / 1000;
            }

            boolean newsPraised = ContentDao.getInstance().hasNewsPraise(conn, serviceId, serviceType);
            String title = jsonObject.optString("cmn_title");
            String desc = jsonObject.optString("cmn_describe");
            String source = jsonObject.optString("cmn_source");
            int accessoryStyle = jsonObject.optInt("cmn_cover_style");
            String cmnCover = jsonObject.optString("cmn_news_cover");
            String cmnDailyCover = jsonObject.optString("cmn_daily_cover");
            int titleShowInClient = jsonObject.optInt("cmn_title_show_in_client");
            long cnmCreateTime = jsonObject.optLong("create_time", -1);

            // -10086 fills the sub-item id, item id, position and two style slots that a single
            // service response does not provide.
            int subItemId = -10086;
            int itemId = -10086;
            int position = -10086;

            int newsType;
            String url;
            long startTime;
            long endTime = 0;

            // Type 6 has no end date, so endTime stays 0 for it.
            if (serviceType == 6) {
                startTime = jsonObject.optLong("createdate") * 1000;
                newsType = jsonObject.optInt("news_type", 1);
                url = jsonObject.optString(ClassroomInfo.isNewsType(newsType) ? "news_url" : "url");
            } else {
                startTime = jsonObject.optLong("startdate") * 1000;
                endTime = jsonObject.optLong("enddate") * 1000;
                newsType = 1;
                url = jsonObject.optString("url");
            }

            // Interaction counters stay 0 when cmn_fun is missing.
            int cmnLikes = 0;
            int cmnComment = 0;
            int cmnShare = 0;
            int cmnLikesCount = 0;
            int cmnCommentCount = 0;
            int cmnShareCount = 0;
            int cmnRead = 0;
            int cmnOrder = 0;
            int cmnSource = 0;

            JSONObject cmnFun = jsonObject.optJSONObject("cmn_fun");
            if (cmnFun != null) {
                cmnLikes = cmnFun.optInt("likes");
                cmnComment = cmnFun.optInt("comment");
                cmnShare = cmnFun.optInt("share");
                cmnLikesCount = cmnFun.optInt("likes_cnt");
                cmnCommentCount = cmnFun.optInt("comment_cnt");
                cmnShareCount = cmnFun.optInt("share_cnt");
                cmnRead = cmnFun.optInt("read");
                cmnOrder = cmnFun.optInt("time");
                cmnSource = cmnFun.optInt("source");
            }
            int readCount = jsonObject.optInt("read_cnt");

            String[] bgm = parseBgm(jsonObject);
            String bgmUrl = bgm[0];
            String bgmName = bgm[1];
            String bgmPlayTime = bgm[2];

            String cmnAccessory = "";

            ClassroomInfo info = new ClassroomInfo(subItemId, itemId, title, desc, position, serviceType, serviceId,
                    newsType, -10086, -10086, url,
                    cmnCover, newsPraised, source, cmnLikesCount, startTime, cmnAccessory, endTime, "",
                    titleShowInClient, cmnLikes, cmnComment, cmnShare, accessoryStyle, cmnCommentCount,
                    cmnShareCount, cmnDailyCover, cnmCreateTime, -1, bgmUrl, bgmName, bgmPlayTime, cmnRead, cmnOrder, cmnSource, readCount);

            saveBookRecord(conn, subItemType, signed, signedTime, info);

            return info;
        }

        return null;
    }

    /**
     * Maps one web entry the same way parseServiceInfo maps a service, but from web_ keys and with
     * ids and order taken from the entry. Type 6 takes its start time from web_create and
     * web_news_type (default 1); other types take web_start, web_end and web_type (default 1).
     * Times are multiplied by 1000.
     */
    private static ClassroomInfo parseWebItem(DbConnection conn, JSONObject webJSON) {
        int id = webJSON.optInt("id");
        int seriesId = webJSON.optInt("series_id");
        int position = webJSON.optInt("web_order");
        int serviceType = webJSON.optInt("web_service_type");
        int serviceId = webJSON.optInt("web_service_id");
        int accessoryStyle = webJSON.optInt("web_style");
        int webExpandStatus = webJSON.optInt("web_expand_status");

        boolean newsPraised = ContentDao.getInstance().hasNewsPraise(conn, serviceId, serviceType);
        String title = webJSON.optString("cmn_title");
        String desc = webJSON.optString("cmn_describe");
        String source = webJSON.optString("cmn_source");
        int coverStyle = webJSON.optInt("cmn_cover_style");
        String cmnCover = webJSON.optString("cmn_news_cover");
        String cmnDailyCover = webJSON.optString("cmn_daily_cover");
        int titleShowInClient = webJSON.optInt("cmn_title_show_in_client");
        long createTime = webJSON.optLong("web_create") * 1000;
        int newsType;
        String url;
        long startTime;
        long endTime = 0;

        if (serviceType == 6) {
            startTime = webJSON.optLong("web_create") * 1000;
            newsType = webJSON.optInt("web_news_type", 1);
            url = webJSON.optString(ClassroomInfo.isNewsType(newsType) ? "web_news_url" : "web_access_url");
        } else {
            startTime = webJSON.optLong("web_start") * 1000;
            endTime = webJSON.optLong("web_end") * 1000;
            newsType = webJSON.optInt("web_type", 1);
            url = webJSON.optString("web_access_url");
        }

        int cmnLikes = 0;
        int cmnComment = 0;
        int cmnShare = 0;
        int cmnLikesCount = 0;
        int cmnCommentCount = 0;
        int cmnShareCount = 0;
        int cmnRead = 0;
        int cmnOrder = 0;
        int cmnSource = 0;
        JSONObject cmnFun = webJSON.optJSONObject("cmn_fun");
        if (cmnFun != null) {
            cmnLikes = cmnFun.optInt("likes");
            cmnComment = cmnFun.optInt("comment");
            cmnShare = cmnFun.optInt("share");
            cmnLikesCount = cmnFun.optInt("likes_cnt");
            cmnCommentCount = cmnFun.optInt("comment_cnt");
            cmnShareCount = cmnFun.optInt("share_cnt");
            cmnRead = cmnFun.optInt("read");
            cmnOrder = cmnFun.optInt("time");
            cmnSource = cmnFun.optInt("source");
        }
        int readCount = webJSON.optInt("read_cnt");

        String[] bgm = parseBgm(webJSON);
        String bgmUrl = bgm[0];
        String bgmName = bgm[1];
        String bgmPlayTime = bgm[2];
        String cmnAccessory = "";

        return new ClassroomInfo(id, seriesId, title, desc, position, serviceType, serviceId,
                newsType, accessoryStyle, webExpandStatus, url,
                cmnCover, newsPraised, source, cmnLikesCount, startTime, cmnAccessory, endTime, "",
                titleShowInClient, cmnLikes, cmnComment, cmnShare, coverStyle, cmnCommentCount,
                cmnShareCount, cmnDailyCover, createTime, -1, bgmUrl, bgmName, bgmPlayTime, cmnRead, cmnOrder, cmnSource, readCount);
    }

    /**
     * Search results are stored with type as group id and keyword as the storage key; no
     * highlighting is done here (keyword null). A non-1 status gives an unsuccessful item with no
     * list.
     */
    public static MicroLibItem parseSearchResult(String jsonStr, int type, String keyword) {
        JSONObject json = parseJson(jsonStr);
        int code = getStatusCode(json);
        MicroLibItem item;

        if (code == 1) {
            JSONArray result = json.optJSONArray("searchResult");
            int totalPage = json.optInt("totalPage");
            List<SearchResultItem> newList = parseMicroLibItems(result, 0, type, keyword, true, null, 0);
            item = new MicroLibItem(true, newList, totalPage);
        } else {
            item = new MicroLibItem(false, null, 0);
        }

        return item;
    }

    /**
     * Loads a course's detail on the io scheduler. On status 1 with a body, the lessons are parsed
     * from body.lesson and exam_info, a course template is built for each sidebar key, and the
     * stored course data is replaced. CourseDetailLoadedEvent is posted after finally even when
     * parsing failed, since exceptions are caught and logged first; CourseRefreshEvent follows
     * when refresh holds.
     */
    public static Disposable loadCourseDetail(String jsonStr, boolean refresh) {
        return Completable.create(e -> {
            DbConnection conn = BookDbManager.getInstance().openDatabase();
            DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
            try {
                JSONObject json = parseJson(jsonStr);
                if (checkStatus(json, conn) == 1) {
                    JSONObject body = json.optJSONObject("body");
                    if (body != null) {
                        JSONObject sidebar = body.optJSONObject("sidebar");
                        JSONObject lesson = body.optJSONObject("lesson");
                        JSONArray examInfo = body.optJSONArray("exam_info");
                        String viewUrl = body.optString("view_url");
                        int courseId = body.optInt("course_id");
                        ArrayList<MediaLayoutInfo> exams = new ArrayList<>();
                        // Index 0 is the relation-tree lessons and index 1 the exam lessons; both
                        // go to saveChannelData below.
                        List<List<MediaItem>> lessonLists = parseRelations(session, courseId, lesson, examInfo, viewUrl, exams);
                        List<MediaItem> mediaItems = lessonLists.get(0);
                        Iterator<String> keys = sidebar.keys();
                        List<CourseTemplate> templates = new ArrayList<>();

                        // sidebar 中每个键对应一个课程模板
                        while (keys.hasNext()) {
                            JSONObject templateJson = sidebar.optJSONObject(keys.next());
                            int templateCourseId = templateJson.optInt("course_id");
                            int templateId = templateJson.optInt("course_temple_id");
                            String templateName = templateJson.optString("course_temple_name");
                            int templateOrder = templateJson.optInt("course_temple_order");
                            int templateDisplay = templateJson.optInt("course_temple_display");
                            int templateType = templateJson.optInt("course_temple_type");
                            String templateContent = templateJson.optString("course_temple_content");
                            templates.add(new CourseTemplate(templateCourseId, templateId, templateName, templateOrder,
                                    templateDisplay, templateType, templateContent));
                        }

                        // courseId is the key whose stored resources are deleted and rewritten.
                        saveChannelData(session, courseId, exams, mediaItems, templates, lessonLists.get(1));
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            } finally {
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }

            EventBus.getDefault().post(new CourseDetailLoadedEvent());
            if (refresh) {
                EventBus.getDefault().post(new CourseRefreshEvent());
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, ErrorLogger::log);
    }

    /**
     * Returns share_url on status 1, "" when that key is absent, and null for any other status.
     */
    public static String parseShareUrl(DbConnection conn, String jsonStr) {
        JSONObject json = parseJson(jsonStr);
        return checkStatus(json, conn) == 1 ? json.optString("share_url") : null;
    }

    // 课程的扩展信息，原样保存
    private static ExpandInfo parseExpand(JSONObject json) {
        return new ExpandInfo(json == null ? "" : json.toString());
    }

    private static String identityString(String jsonStr) {
        return jsonStr;
    }

    /**
     * Returns the decrypted body, exactly as decryptResponse does.
     */
    public static String buildRequestUrl(String jsonStr, Map<String, String> headers) throws IOException {
        return decryptResponse(headers, jsonStr);
    }

    /**
     * Type 3 joins service_type and accessory_url with the literal "&qiuheti&", and gives "" when
     * "service" is missing. Other types use code_str. Example: service_type 4 and accessory_url
     * "u" give "4&qiuheti&u".
     */
    private static String parseCodeString(JSONObject json, int mType) {
        String codeString;

        if (mType == 3) {
            codeString = "";

            JSONObject serviceJson = json.optJSONObject("service");

            if (serviceJson != null) {
                codeString = serviceJson.optString("service_type") + "&qiuheti&" + serviceJson.optString("accessory_url");
            }
        } else {
            codeString = json.optString("code_str");
        }

        return codeString;
    }

    /**
     * Builds one LessonStar per lesson with the caller's course and target ids. On status 1 the
     * list is saved even when empty; other statuses return an empty list without touching the
     * database.
     */
    public static List<LessonStar> parseLessonStars(Pair<String, Map<String, String>> responsePair, int courseId, int targetId) {
        String json = responsePair.first;
        JSONObject root = parseJson(json);
        int statusCode = getStatusCode(root);
        List<LessonStar> starList = new ArrayList<>();

        if (statusCode == 1) {
            JSONArray jsonArray = root.optJSONArray("lessonStarList");
            if (jsonArray != null) {
                int length = jsonArray.length();

                for (int i = 0; i < length; i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);

                    if (obj != null) {
                        int lessonId = obj.optInt("lesson_id");
                        int groupId = obj.optInt("group_id");
                        int correctStar = obj.optInt("correct_star");
                        int questionBankId = obj.optInt("question_bank_id");

                        LessonStar star = new LessonStar(
                                courseId,
                                targetId,
                                groupId,
                                questionBankId,
                                lessonId,
                                correctStar);
                        starList.add(star);
                    }
                }
            }

            // 保存到数据库中
            CourseCardDatabase.getInstance(BaseApplication.instance).starDao().saveAll(starList);
        }
        return starList;
    }

    /**
     * Builds one component per "comp" entry. The four name_conf values go into slots named zh,
     * yue, en and english_name, read from name, desc, content and tag, and all are "" without
     * name_conf.
     */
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

    /**
     * Recursive. Each category takes its index in the array as order and the grade passed down
     * from its kind. It is TYPE_WITH_CHILDREN when its child array is non-empty and TYPE_LEAF
     * otherwise, and a leaf gets an empty child list, never null.
     */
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

    /**
     * Same as syncServerTime with notify on, but from a BaseInfoBean: a time of 0 changes nothing.
     */
    private static void applyBaseServerTime(BaseInfoBean bean) {
        if (bean.time != 0) {
            AppPrefs.setServerTime(bean.time);
            applyServerTime(BaseApplication.instance.serverTime = bean.time);
        }
    }

    /**
     * Clears the logged-in user rows and service links, then switches BaseApplication to its guest
     * member.
     */
    private static void clearUserCache(DbConnection db) {
        int id = UserDataDao.getInstance().countLoggedInUsers(db);
        normalizeType(id);
        UserDataDao.getInstance().clearLoggedInUsers(db);
        ServiceLinkDao.getInstance().clearLinks(db);
        BaseApplication.instance.setCurrentUser(BaseApplication.instance.guestMember);
    }

    /**
     * Parses each "list" entry's series with its services (from "web" or "book" for series types),
     * books and book ids. The products and the web URLs are then saved in two separate
     * transactions, and the series list last. Listeners are notified when any series were parsed.
     * A missing or empty list returns early.
     */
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
                    // Non-series types get an empty service list; "web" is used when present, else
                    // the book array.
                    series.services = BookSetUtils.isSeriesType(series.type) ? parseBookList(db, seriesObj.optJSONArray("web") != null ? seriesObj.optJSONArray("web") : seriesBookJA) :
                            new ArrayList<>();
                    series.books = parseItems(db, session, seriesBookJA);
                    fillSeriesInfo(series);
                    list.add(series);
                }
            }
            db.beginTransaction();
            try {
                for (Series series : list) {
                    BookProductDao.getInstance().saveProduct(db, series.id, series);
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
                BroadcastHelper.notifyDataChanged();
            }
        }
    }


    /**
     * Parses the messages and saves them for classroomId; force both allows 1215 to clear the user
     * cache and is passed on to parseMessages.
     */
    public static void saveMessages(DbConnection db, DatabaseSession session, String result, boolean force, int classroomId, int renewTime) throws JSONException {
        ArrayList<UserMessage> c = parseMessages(db, session, result, force, classroomId, renewTime);
        ContentDao.getInstance().saveMessages(db, c, classroomId);
    }


    /**
     * Shows a QR code for the returned URL with the launcher icon scaled toward 20dp. A
     * bounds-only decode gets the icon width, then inSampleSize is that width divided by 20dp in
     * pixels, rounded. Example: a 192px icon and 20dp = 60px give 3.2, rounded to 3; the decoder
     * may round that down to a power of two. The event carries URL, name and bitmap, and failure
     * posts all nulls.
     */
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


    /**
     * A null user is ignored, so the current user stays as it was.
     */
    private static void setCurrentUser(BookItem2 item) {
        if (item != null) {
            BaseApplication.instance.setCurrentUser(item);
        }
    }


    /**
     * Returns {user, code}. user is null unless the code is 1 or 1216, and then user.path is
     * copied from user.tag.
     */
    public static Object[] parseUserLogin(Map<String, String> params, String result) throws IOException {

        JSONObject obj = parseJson(decryptResponse(params, result));

        BookItem2 user = null;
        int code = getStatusCode(obj);

        if (code == 1 || code == 1216) {
            JSONObject userJO = obj.optJSONObject("user");
            user = parseUser(userJO, System.currentTimeMillis());
            user.path = user.tag;
        }

        return new Object[]{user, code};
    }


    /**
     * On status 1, updates sync slot 9 and saves the services under type, each with catId 1. A
     * missing or empty list returns the status without saving anything, so stored services stay. A
     * null entry is skipped.
     */
    public static int saveServices(DbConnection db, String result, int type) throws JSONException {
        JSONObject obj = parseJson(result);
        int code = checkStatus(obj, db);

        if (code == 1) {
            UserDataDao.getInstance().updateSyncTime(db, 9);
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


    /**
     * On status 1, saves the response's user as current and posts a success event; other statuses
     * post nothing and only return the code.
     */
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


    /**
     * Parses the app info without parseJson, so no server time is written here;
     * fetchAndSaveAppInfo does that afterwards, and malformed text throws JSONException directly.
     * Missing config and ad-tactics objects become empty objects, so their fields read as
     * defaults. Menu entries, tabs and attachments skip non-object entries, and attachments also
     * need image_url.
     */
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

        // and_web_open_status defaults to 1, app_mark to 2, stat_send_num to 5 and login_way to 1;
        // the other keys use the optInt and optString defaults.
        int showInAppWebViewStatus = o.optInt("and_web_open_status",1);
        String appHtmlDomain = o.optString("app_html_domain");
        int supportWXLogin = o.optInt("sd_app_wx_auto_register");
        String otherCoinName = o.optString("otherCoinName");
        JSONObject configObj = o.optJSONObject("config") == null ? new JSONObject() : o.optJSONObject("config");

        JSONObject appAdTacticsObj = o.optJSONObject("app_advertisement_tactics") == null ? new JSONObject() : o.optJSONObject("app_advertisement_tactics");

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

    /**
     * Decrypts the pair and runs loadBook with register true, opening and closing both database
     * managers around it. When the book's active period has stored status 2, the book is marked
     * purchased. null is returned when decryption or loadBook throws, after the error is logged.
     */
    public static BookDetailModel queryCachedPage(Pair<String, Map<String, String>> p) {
        DatabaseSession session = DbConnectionManager.getInstance().openDatabase();
        DbConnection db = BookDbManager.getInstance().openDatabase();
        BookDetailModel model = null;
        try {
            model = loadBook(db, session, decryptResponse(p.second, p.first), true);

            if (model.book != null && model.book.state != null) {
                int status = BookProductDao.getInstance().getProductStatus(db, model.book.state.id);
                if (status == 2)
                    model.book.purchased = true;
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            BookDbManager.getInstance().closeDatabase();
        }
        return model;
    }

    /**
     * Status 1 and 1215 both give a plain result with that code; any other status gives the
     * errorMessage code. checkStatus has already handled 1215 by clearing the user cache.
     */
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

    /**
     * Uses lesson_name, falling back to "name" when it is empty or missing.
     */
    private static String lessonName(JSONObject jo) {
        String name = jo.optString("lesson_name");
        if (TextUtils.isEmpty(name)) {
            return jo.optString("name");
        }
        return name;
    }

    /**
     * Returns an empty list for a non-1 status. On status 1 it returns the parsed list and
     * notifies listeners, even when that list is empty.
     */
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
            BroadcastHelper.notifyDataChanged();
        }
        return i;
    }


    /**
     * Parses messages together with their attached books or series. The accessory type of each
     * message is normalized, its code is built by parseCodeString and its attachment is parsed and
     * saved. A message is kept when canAccess allows, and queueDownloadItems then handles that
     * newest chapter. has_bookshelf is read with getInt, so a missing key throws JSONException.
     * After the loop, syncPendingBooks sends the collected requests, and a VipDialogEvent follows
     * when any valid-type message carried a code.
     */
    private static ArrayList<UserMessage> parseMessages(DbConnection db, DatabaseSession session, String s, boolean force, int classroomId, int renewTime) throws JSONException {
        JSONObject o = parseJson(s);
        int status = handleStatus(db, o, force);
        ArrayList<UserMessage> list = new ArrayList<>();

        if (status == 1) {
            // The response time is stored per classroom before parsing, even when "message" is
            // missing.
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
                // Once any message carried a parsed attachment, gotAuthority stays true and
                // syncPendingBooks notifies listeners.
                gotAuthority = isFlaggedOrPresent(gotAuthority, series);
                // The goods entry is looked up for the message's item_period_id on the parsed
                // attachment, which may be null.
                BookStateListener bookStateListener = BookPurchaseParser.parseGoods(series, periodId);
                boolean isAutoActive = oo.optInt("is_auto_active") == 1;
                boolean hasAttach = !TextUtils.isEmpty(code);

                if (hasAttach && UserMessage.isValidType(bookPathType)) {
                    showDialog = true;
                }

                if (canAccess(bookPathType, series)) {
                    UserMessage chapter = new UserMessage(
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
                    // collects the attached books and series that are to go onto the bookshelf
                    queueDownloadItems(db, list, bookMap, seriesMap, pendingBookMap, pendingSeriesMap, bookAddType,
                            hasAttach, bookPaths, typeMap, isAutoActive);
                }
            }
            // The four maps arrive in the order book info, book ids, series info, series ids,
            // matching syncPendingBooks' parameters.
            syncPendingBooks(list, gotAuthority, bookPaths, typeMap, bookMap, seriesMap, pendingBookMap,
                    pendingSeriesMap);

            if (showDialog) {
                EventBus.getDefault().post(new VipDialogEvent());
            }


        }
        return list;
    }


    /**
     * Returns an empty list for a null or empty array; a non-object entry throws JSONException.
     */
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

    /**
     * Each tab kind saves its title to its own preference, and the lesson kind also sets
     * BaseApplication.currentPageName. A later tab of the same kind overwrites the earlier title.
     */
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

    /**
     * Rebuilds BabyInfo from the response but keeps the latest growth record of the previous
     * BabyInfo, since this response carries no records. The result is saved with a connection
     * opened and closed here.
     */
    public static int getMyInfo(String content, Map<String, String> headers) throws IOException {
        JSONObject json = parseJson(decryptResponse(headers, content));
        int status = getStatusCode(json);
        if (status == 1) {
            BabyInfo oldBaby = BaseApplication.instance.babyInfo;
            BabyInfo babyInfo = buildBabyInfo(json, oldBaby != null ? oldBaby.latestRecord : null);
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

    /**
     * Returns null for a non-1 status; otherwise the grades plus whether none of their books has a
     * last read time above 0. Example: two books with last read times 0 and 5 give false. The
     * current user's group rows are replaced wholesale, book links are replaced for the returned
     * grade ids, and grades and grade books are inserted.
     */
    public static Pair<List<GradeInfo>, Boolean> parseClassroomList(Pair<String, Map<String, String>> response) throws JSONException {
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
                                    // Each book carries its reading record for lesson -1, so the
                                    // list can show progress without another query.
                                    gd.readRecord = RecordHelper.getRecord(bookId, -1);
                                    if (RecordHelper.getLastReadTime(bookId) > 0) {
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
                        groups.add(new GroupMember(BaseApplication.instance.getCurrentUser().id, gradeInfo.id));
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
            // Deleting by user before inserting removes memberships in grades that the response no
            // longer lists.
            groupDao.deleteByUser(BaseApplication.instance.getCurrentUser().id);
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

    /**
     * Reads only time, status and errorMessage, without parseJson's side effects.
     */
    public static BaseInfoBean parseResultStatus(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        int status = json.optInt("status");
        return new BaseInfoBean(json.optLong("time"), status, json.optJSONObject("errorMessage"));
    }

    /**
     * Decrypts and parses the app info, then applies the server time and the invalid-book check. A
     * successful response is saved only when appTypeId is not -1, pageShowType is not -1 for types
     * where isCodeThree holds, and the contact name is non-empty; otherwise status becomes
     * Integer.MIN_VALUE. Saving writes the default title, page names, resolved app type, contact
     * settings, preferences, theme, attachments, schedule styles, menu and tabs, then enables the
     * app.
     */
    public static AppInfoBean fetchAndSaveAppInfo(DbConnection db, String content, Map<String, String> headers)
            throws IOException, JSONException {
        AppInfoBean appInfo = parseAppInfo(decryptResponse(headers, content));
        applyBaseServerTime(appInfo);
        handleAccessError(appInfo);
        if (appInfo.isSuccess()) {
            AppPrefs.setGetAppInfoTime(System.currentTimeMillis() / 1000L);
            int corpStatus = appInfo.appTypeId;
            if (corpStatus != -1 && (!AppModeChecker.isCodeThree(corpStatus) || appInfo.pageShowType != -1)
                    && !TextUtils.isEmpty(appInfo.contact.contactName)) {
                setDefaultTitle(appInfo);
                applyPageEntries(appInfo);
                // The resolved type replaces appTypeId in the bean before it is saved and handed
                // to appData.
                appInfo.appTypeId = AppInitializer.resolveEnterpriseState(appInfo.appTypeId, appInfo.pageShowType);
                saveAppInfo(db, appInfo);
                AppPrefs.saveAppInfo(appInfo);
                BaseApplication.instance.appData.setAppInfo(appInfo);
                ThemePrefs.saveTheme(parseThemeColor(appInfo), appInfo.appLoginCoverUrl);
                AttachmentDao.getInstance().save(db, appInfo.attachments);
                PortalPrefs.saveMenuStyle(appInfo.schedule.dayOfWeek);
                PortalPrefs.saveHomeStyle(appInfo.schedule.hour);
                PortalPrefs.saveTabStyle(appInfo.schedule.timestamp);
                BaseApplication.instance.appData.setAppInfos(appInfo.attachments, appInfo.schedule);
                // The first attachment image is loaded on this thread before the method continues;
                // the rest load on the executor.
                downloadAppInfos(appInfo.attachments);
                com.bravano.vvportal.database.dao.sqlite.MenuEntryDao.getInstance().save(db, appInfo.menuItems);
                BaseApplication.instance.appData.setMenuItems(appInfo.menuItems);
                AppTabDao.getInstance().save(db, appInfo.tabs);
                BaseApplication.instance.appData.setTabs(appInfo.tabs);
                AppPrefs.enableApp();
            } else {
                // Integer.MIN_VALUE marks a successful response that failed these checks, so
                // callers see it as unusable.
                appInfo.status = Integer.MIN_VALUE;
            }
        }
        return appInfo;
    }

    /**
     * Same behaviour as loadBooks: an empty list for a non-1 status; otherwise the parsed list and
     * a data-changed notification.
     */
    public static ArrayList<BookItem> parseBookList(DbConnection db, DatabaseSession session, String content) throws JSONException {
        ArrayList<BookItem> result = null;
        JSONObject json = parseJson(content);
        if (checkStatus(json, db) == 1) {
            result = parseItems(db, session, json.optJSONArray("book"));
        }
        if (result == null) {
            result = new ArrayList<>();
        } else {
            BroadcastHelper.notifyDataChanged();
        }
        return result;
    }

    /**
     * Each kind's children get kinds_id as their grade and their array index as order. A
     * non-object entry throws JSONException.
     */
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

    /**
     * Each cash entry keeps only its time and amount.
     */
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

    /**
     * Reads the status of a plain body through getStatusCode: no user-cache clearing, but 4012
     * still broadcasts.
     */
    public static int checkAccountStatus(Pair<String, Map<String, String>> response) {
        JSONObject json = parseJson(response.first);
        return getStatusCode(json);
    }

    /**
     * Status of a decrypted body, with the same side effects as getStatusCode.
     */
    public static int fetchStatus(String content, Map<String, String> headers) throws IOException {
        return getStatusCode(parseJson(decryptResponse(headers, content)));
    }

    /**
     * Needs status 1 and an "info" object; otherwise null comes back and nothing is saved. The
     * growth records are sorted, and the first becomes the baby's latest record. The info and all
     * records are then saved.
     */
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
                List<BabyGrowthRecord> records = parseBabyList(recordArray);
                if (!records.isEmpty()) {
                    // after sorting, the first record is taken as the latest one
                    Collections.sort(records);
                    latestRecord = records.get(0);
                }
                babyInfo = buildBabyInfo(info, latestRecord);
                BabyDao.getInstance().save(db, babyInfo);
                GrowthRecordDao.getInstance().save(db, records);
            }
        }
        return babyInfo;
    }

    /**
     * Returns null for empty content. Otherwise the result always carries status and isJoin, and
     * the group fields only when "info" exists. A JSONException is logged and leaves whatever was
     * set so far.
     */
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

    /**
     * Returns code -1 with no text when errorMessage is missing or holds only "msg". The code is
     * the value of the first key other than "msg". For code 1108 the "msg" text is attached.
     * Example: {"msg":"bad","code":1108} gives 1108 with text "bad".
     */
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

    /**
     * Parses sale periods into BookStateListener objects. payed defaults to Integer.MIN_VALUE,
     * which parseBook and parseSeriesDetail test to decide which periods to save. Buy times
     * default to -1, and isBn is true whenever is_active is not 1. Nested sale_part_param and
     * buy_list values are read with team-buy defaults of -1, and each buy entry's active state
     * comes from isBuyActive. Each period then passes through applyPurchaseState.
     */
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
            int resTypeStd = BookSetUtils.toItemType(goodsObj.optInt("item_type"));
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
            // Without sale_part_param, every part-sale value is 0.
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
            // Each buy entry's whole-purchase status defaults to 1 and its team status to 2, the
            // same defaults as in parseItem.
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

    /**
     * Status of a plain body through getStatusCode.
     */
    public static int parseStatus(String content) {
        JSONObject json = parseJson(content);
        return getStatusCode(json);
    }

    /**
     * create_time is multiplied by 1000; weight, height and head size default to 0.0.
     */
    private static BabyGrowthRecord parseBabyRecord(JSONObject infoObj) {
        return new BabyGrowthRecord(infoObj.optInt("id"), infoObj.optInt("user_id"),
                infoObj.optDouble("baby_weight", 0.0), infoObj.optDouble("baby_height", 0.0),
                infoObj.optDouble("baby_head_circumference", 0.0), 1000L * infoObj.optLong("create_time"));
    }

    /**
     * The status is checked on the parsed object, then Gson maps the whole decrypted text into
     * DictBook. IO and JSON errors are logged and give null, as does a non-1 status.
     */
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

    /**
     * On status 1 the phonekey is returned in a LoginResult; otherwise the errorMessage code is
     * returned.
     */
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

    /**
     * Status check with no connection and cache clearing off; a 4012 status still sends the
     * book_invalid broadcast.
     */
    private static int getStatusCode(JSONObject object) {
        return handleStatus(null, object, false);
    }

    /**
     * Copies the stored dictionary row into BaseApplication.dictMain.
     */
    public static void loadDictMain() {
        DictMainDao dictMainDao = DatabaseDictMain.getInstance(BaseApplication.instance).dictMainDao();
        BaseApplication.instance.dictMain = dictMainDao.get();
    }

    /**
     * A missing series object is passed as id -1 with an empty identifier, so both pairs are
     * always written together.
     */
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

    /**
     * On status 1, posts the coin tiers as success and also saves the user from the response. A
     * non-1 status or any exception posts failure with null.
     */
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

    /**
     * Inserts two domain rows, type 1 for statistics and type 2 for material records, both stamped
     * with the current time divided by 1000, and sets them on BaseApplication. A non-1 status
     * changes nothing.
     */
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

    /**
     * Maps the "org" array with Gson. A non-1 status, a missing array or any exception gives null,
     * the exception being logged.
     */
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

    /**
     * Needs both "send" and "pull"; the stored config is then cleared and replaced by the one new
     * row.
     */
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

    /**
     * Checks the status on a plain body, then maps the whole text into BookInfoResp with Gson;
     * failures are logged and give null.
     */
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

    /**
     * Builds the field list from book_custom_field; each value is filled later in loadBook from
     * book_custom_field_value.
     */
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

    /**
     * On status 1, updates sync slot 10, saves the wallet totals and the rebate and cash lists for
     * the current user. PromoWalletUpdatedEvent is posted for success and failure alike.
     */
    public static void fetchPromoWallet(DbConnection db, String body, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, body));

        int status = checkStatus(json, db);

        if (status == 1) {
            UserDataDao.getInstance().updateSyncTime(db, 10);
            double remainderAmount = json.optDouble("remainder_amount");
            double rebateTotal = json.optDouble("rebate_total");
            double cashTotal = json.optDouble("cash_total");
            double thisMonthRebate = json.optDouble("this_month_rebate");
            PromoWallet request = new PromoWallet(remainderAmount, rebateTotal, cashTotal, thisMonthRebate);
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

    /**
     * Each rebate keeps the item, buyer and amount, with item_type mapped through
     * BookSetUtils.toItemType.
     */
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
                itemType = BookSetUtils.toItemType(itemType);
                int bookType = o.optInt("item_book_type");
                long buyTime = o.optLong("item_buy_time");
                String buyerName = o.optString("buyername");
                double amount = o.optDouble("rebate_amount");
                cashList.add(new CashRecord(itemId, itemIdentifier, itemCompanyId, itemCompanyIdentifier, itemName, itemCover, itemType, bookType, buyTime, buyerName, amount));
            }
        }
        return cashList;
    }

    /**
     * Returns the first book's id, or -1 when the status is not 1, the array is missing or empty,
     * or its first entry is not an object. getInt throws JSONException when book_id is missing.
     */
    static int getBookId(DbConnection db, String body, Map<String, String> params) throws IOException, JSONException {
        JSONObject json = parseJson(decryptResponse(params, body));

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

    /**
     * Builds one VipCard per list entry with its price periods. Only IOException is caught, so a
     * JSONException rethrown by parseJson reaches the caller. A non-1 status returns an empty
     * list.
     */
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

    /**
     * Maps "training_list" with Gson; a non-1 status, a missing array or any exception gives null.
     */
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

    /**
     * The group fields come from the response root while the zips, header and footer come from
     * card_info. null is returned when the status is not 1 or card_info is missing.
     */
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

    /**
     * The unchecked cast to T lets a checked Throwable leave a method that does not declare it.
     * The RuntimeException return type lets callers write "throw sneakyThrow(t)" so the method
     * still ends with a throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * The three func_model flags default to 0 when the object is missing.
     */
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

    /**
     * Success clears the logged-in user cache and switches to the guest member. 1215 returns a
     * plain result because checkStatus has already cleared the cache; other statuses give the
     * errorMessage code.
     */
    public static WorkerResult handleBindResult(DbConnection db, String body, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, body));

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

    /**
     * The assignment records are cleared only when the bean reports success; no parseJson side
     * effects happen on this path.
     */
    public static BaseInfoBean submitResult(DbConnection db, String body, Map<String, String> params) throws IOException, JSONException {
        BaseInfoBean baseInfoBean = parseResultStatus(decryptResponse(params, body));
        if (baseInfoBean.isSuccess()) {
            AssignmentRecordDao.getInstance().clear(db);
        }
        return baseInfoBean;
    }

    /**
     * On status 1 with a user object, the user becomes current, is inserted as a member and the
     * cache directory is recreated. Status 1 without a user object still returns success; other
     * statuses give the error code.
     */
    public static WorkerResult saveUserInfo(DbConnection db, String body, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, body));

        int status = checkStatus(json, db);

        if (status == 1) {
            JSONObject userObj = json.optJSONObject("user");
            if (userObj != null) {
                BookItem2 bookItem2 = parseUser(userObj, System.currentTimeMillis());
                setCurrentUser(bookItem2);
                BookInsertDao.insertMember(bookItem2);
                CacheFiles.recreateDir();
            }
        } else {
            return parseErrorMessage(json);
        }

        return new WorkerResult(status);
    }

    /**
     * Sets the response's user as current and inserts it as a member; a missing "user" object does
     * nothing.
     */
    private static void saveUser(JSONObject json) {
        JSONObject userObj = json.optJSONObject("user");
        if (userObj != null) {
            BookItem2 bookItem2 = parseUser(userObj, System.currentTimeMillis());
            setCurrentUser(bookItem2);
            BookInsertDao.insertMember(bookItem2);
        }
    }

    /**
     * Status 1 without a user object is reported as 1110. 1216 and 1150 are returned unchanged,
     * and other statuses give the errorMessage code.
     */
    public static WorkerResult updateUserInfo(DbConnection db, String body, Map<String, String> params) throws IOException {
        JSONObject jsonObject = parseJson(decryptResponse(params, body));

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

    /**
     * On status 1, updates sync slot 3 and saves the response's user; other statuses change
     * nothing.
     */
    public static void refreshUserInfo(DbConnection db, String body, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, body));

        int status = checkStatus(json, db);

        if (status == 1) {
            UserDataDao.getInstance().updateSyncTime(db, 3);
            saveUser(json);
        }
    }

    /**
     * The user's update time is the server time from AppPrefs, not the local clock. null comes
     * back when the status is not 1 or "user" is missing.
     */
    public static BookItem2 fetchUser(DbConnection db, String body, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, body));
        int status = checkStatus(json, db);
        long now = AppPrefs.getServerTime();
        if (status == 1) {
            JSONObject userObj = json.optJSONObject("user");
            if (userObj != null) {
                BookItem2 user = parseUser(userObj, now);
                UserDataDao.getInstance().saveUser(db, user);
                return user;
            }
        }
        return null;
    }

    /**
     * Returns {name, logo URL, helpdesk phone, helpdesk mail} on status 1 and records the market
     * id in preferences first; otherwise null.
     */
    public static String[] fetchCompanyInfo(DbConnection db, String body, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, body));

        int status = checkStatus(json, db);

        if (status == 1) {
            AppPrefs.setMarketFlag(BaseApplication.instance.marketId);
            JSONObject obj = json.optJSONObject("info");
            String companyName = obj.optString("company_name");
            String companyLogo = obj.optString("company_logo_url");
            String companyTel = obj.optString("helpdesk_tel");
            String companyMail = obj.optString("helpdesk_mail");
            return new String[]{companyName, companyLogo, companyTel, companyMail};
        }

        return null;
    }

    /**
     * Status 1 gives a plain result; any other status gives the errorMessage code, including 1215
     * after checkStatus has cleared the cache.
     */
    public static WorkerResult checkResponse(DbConnection db, String body, Map<String, String> params) throws IOException {
        JSONObject json = parseJson(decryptResponse(params, body));

        int status = checkStatus(json, db);
        if (status == 1) {
            return new WorkerResult(status);
        } else {
            return parseErrorMessage(json);
        }
    }
}
