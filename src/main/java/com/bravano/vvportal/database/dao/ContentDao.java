/*
 * Maps catalogue, message, service and search data between model objects and a local database,
 * through one shared instance. Most methods take a DbConnection from the caller, plus a
 * DatabaseSession where books or media are synced. Writes fill a reused ContentValues through
 * toBookValues, toSeriesValues, toChannelValues or putWebUrl, then update an existing row or
 * insert a new one. Book and series rows are only overwritten when the stored update_time is not
 * newer than the incoming one. Reads walk a Cursor and rebuild models, pulling in purchase states,
 * download stats, read records, media items and nested series, books, web urls and categories from
 * other DAOs and helpers. saveChannelList is the bulk path that rewrites a whole location's
 * channels.
 */
package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.database.core.ReadDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.dao.book.BookSync;
import com.bravano.vvportal.database.dao.media.MediaSync;
import com.bravano.vvportal.database.entity.CoverInfo;
import com.bravano.vvportal.database.util.QueryBuilderHelper;
import com.bravano.vvportal.loader.BookDetailWorker;
import com.bravano.vvportal.loader.BookDownloadManager;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.bravano.vvportal.microlib.bean.MicroSeriesItem;
import com.bravano.vvportal.microlib.cache.category.MicroLibCategory;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStat;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.UserMessage;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.GradeBook;
import com.bravano.vvportal.model.ProductInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ServiceRecord;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.purchase.BookPurchaseParser;
import com.bravano.vvportal.record.ReadRecord;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.statistic.StatisticLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds no instance fields besides the singleton, and every database handle arrives as an
 * argument, so callers own threading and transaction scope around each call.
 */
public class ContentDao {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a second thread never
     * sees a reference to a partly constructed object.
     */
    private static volatile ContentDao instance;

    private ContentDao() {
    }

    /**
     * The first check skips locking once the instance exists. The second check, inside the class
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static ContentDao getInstance() {
        if (instance == null) {
            synchronized (ContentDao.class) {
                if (instance == null) {
                    instance = new ContentDao();
                }
            }
        }
        return instance;
    }

    /**
     * Clears and refills the caller's ContentValues with one book's columns and returns the same
     * object, so one instance can be reused across a loop. Optional fields are left out rather
     * than written as sentinels.
     */
    private ContentValues toBookValues(ContentValues values, BookItem book) {
        values.clear();
        values.put("book_id", book.id);
        values.put("book_identifier", book.identifier);
        values.put("book_company_id", book.companyId);
        values.put("book_company_identifier", book.companyIdentifier);
        values.put("book_page", book.page);
        values.put("book_name", book.name);
        values.put("book_short_name", book.shortName);
        values.put("book_author", book.author);
        values.put("book_copyright", book.copyright);
        values.put("book_charge", book.charge);
        values.put("book_current_price", book.currentPrice);
        values.put("book_original_price", book.originalPrice);
        values.put("book_cover", book.cover);
        values.put("update_time", book.updateTime);
        values.put("book_view_type", book.viewType);
        values.put("book_sale_num", book.saleNum);
        values.put("book_base_sale_num", book.baseSaleNum);
        // A listLastUpdateTime of -1 is left out, so an update keeps the stored column and an
        // insert leaves it to the table default. showDetail and isShared below follow the same -1
        // rule.
        if (book.listLastUpdateTime != -1L) {
            values.put("list_last_update_time", book.listLastUpdateTime);
        }
        if (book.showDetail != -1) {
            values.put("book_show_detail", book.showDetail);
        }
        // Empty or null intro texts are skipped, so a sparse list response cannot wipe a longer
        // intro that an earlier detail response stored.
        if (!TextUtils.isEmpty(book.intro)) {
            values.put("book_intro", book.intro);
        }
        if (!TextUtils.isEmpty(book.simpleIntro)) {
            values.put("book_simple_intro", book.simpleIntro);
        }
        // Discount, trial, type and vip columns are always written, so incoming zeros do overwrite
        // stored values.
        values.put("discount_start", book.discountStart);
        values.put("discount_end", book.discountEnd);
        values.put("discount_price", book.discountPrice);
        values.put("book_trial_page", book.trialPage);
        values.put("book_type", book.type);
        values.put("ordinary_vip", book.ordinaryVip);
        if (book.isShared != -1) {
            values.put("is_shared", book.isShared);
        }
        return values;
    }

    /**
     * Clears and refills values with one series' columns. Text fields such as intro, url, thumb,
     * cover and channel cover are only written when non-empty, so a partial payload keeps the
     * stored text.
     */
    private ContentValues toSeriesValues(ContentValues values, Series series, boolean crossApp) {
        values.clear();
        values.put("series_id", series.id);
        values.put("series_app_id", series.appId);
        values.put("series_identifier", series.identifier);
        values.put("series_company_id", series.companyId);
        values.put("series_company_identifier", series.companyIdentifier);
        values.put("series_name", series.name);
        values.put("series_short_name", series.shortName);
        values.put("series_type", series.type);
        values.put("series_sell_status", series.sellStatus);
        values.put("series_current_price", series.currentPrice);
        values.put("series_original_price", series.originalPrice);
        values.put("series_page_id", series.pageId);
        values.put("secondary_status", series.secondaryStatus);
        if (!TextUtils.isEmpty(series.intro)) {
            values.put("series_intro", series.intro);
        }
        // series_book_id is always written when crossApp is false, even if empty. When crossApp is
        // true, an empty bookIdsText is skipped. For example, crossApp true with "" keeps a stored
        // "3,4", while crossApp false with "" blanks it.
        if (!crossApp || !TextUtils.isEmpty(series.bookIdsText)) {
            values.put("series_book_id", series.bookIdsText);
        }
        if (!TextUtils.isEmpty(series.url)) {
            values.put("series_url", series.url);
        }
        if (!TextUtils.isEmpty(series.thumb)) {
            values.put("series_thumb", series.thumb);
        }
        if (!TextUtils.isEmpty(series.cover)) {
            values.put("series_cover", series.cover);
        }
        if (!TextUtils.isEmpty(series.channelCover)) {
            values.put("series_channel_cover", series.channelCover);
        }
        values.put("update_time", series.updateTime);
        return values;
    }

    /**
     * Clears values before writing the six shared service columns, so no member or read-type
     * column from an earlier use leaks into the row.
     */
    private void putService(ContentValues values, int serviceId, String serviceTitle, long newsDate, String serviceContent, String serviceUrl, int serviceType) {
        values.clear();
        putServiceColumns(values, serviceId, serviceTitle, newsDate, serviceContent, serviceUrl, serviceType);
    }

    /**
     * Does not clear values itself, which lets putServiceMember add member and read-type columns
     * on top of the same shared set.
     */
    private void putServiceColumns(ContentValues values, int serviceId, String serviceTitle, long newsDate, String serviceContent, String serviceUrl, int serviceType) {
        values.put("service_id", serviceId);
        values.put("service_title", serviceTitle);
        values.put("service_date", newsDate);
        values.put("service_content", serviceContent);
        values.put("service_url", serviceUrl);
        values.put("service_type", serviceType);
    }

    /**
     * Builds a full per-member service row for insertion: the shared service columns plus
     * service_member_id and service_read_type.
     */
    private void putServiceMember(ContentValues values, int serviceId, int memberId, String serviceTitle, long newsDate, String serviceContent, String serviceUrl, int serviceType, int readType) {
        values.clear();
        putServiceColumns(values, serviceId, serviceTitle, newsDate, serviceContent, serviceUrl, serviceType);
        values.put("service_member_id", memberId);
        values.put("service_read_type", readType);
    }

    /**
     * Clears values first, so an update built from it changes only service_read_type and leaves
     * title, content and date as stored.
     */
    private void putReadType(ContentValues values, int readType) {
        values.clear();
        values.put("service_read_type", readType);
    }

    /**
     * Fills values for one web_url row from a ClassroomInfo. Numeric fields equal to -10086 and
     * empty texts are left out, so updates keep those stored columns.
     */
    private void putWebUrl(ContentValues values, ClassroomInfo info) {
        values.clear();
        // id, seriesId, webOrder, itemType and extend each use -10086 as the "not provided" marker
        // checked here.
        if (info.id != -10086) {
            values.put("id", info.id);
        }
        if (info.seriesId != -10086) {
            values.put("series_id", info.seriesId);
        }
        if (!TextUtils.isEmpty(info.title)) {
            values.put("title", info.title);
        }
        if (!TextUtils.isEmpty(info.summary)) {
            values.put("summary", info.summary);
        }
        if (info.webOrder != -10086) {
            values.put("web_order", info.webOrder);
        }
        // service_type, service_id and type are always written, because they form the keys other
        // queries join and filter on.
        values.put("service_type", info.serviceType);
        values.put("service_id", info.serviceId);
        values.put("type", info.type);
        if (info.itemType != -10086) {
            values.put("item_type", info.itemType);
        }
        if (info.extend != -10086) {
            values.put("extend", info.extend);
        }
        values.put("url", info.url);
        values.put("image_url", info.imageUrl);
        values.put("up_count", info.upCount);
        values.put("web_from", info.webFrom);
        values.put("start_time", info.startTime);
        values.put("start_time_str", info.startTimeStr);
        values.put("end_time", info.endTime);
        values.put("end_time_str", info.endTimeStr);
        values.put("show_title", info.showTitle);
        values.put("show_praise", info.showPraise);
        values.put("show_comment", info.showComment);
        values.put("show_share", info.showShare);
        values.put("image_position", info.imagePosition);
        values.put("comment_count", info.commentCount);
        values.put("share_count", info.shareCount);
        values.put("journal_img_url", info.journalImgUrl);
        // createTime and bookId use -1 as their "not provided" marker, unlike the -10086 marker
        // used above.
        if (info.createTime != -1L) {
            values.put("create_time", info.createTime);
        }
        if (info.bookId != -1) {
            values.put("book_id", info.bookId);
        }
        if (!TextUtils.isEmpty(info.bgmUrl)) {
            values.put("bgm_url", info.bgmUrl);
        }
        if (!TextUtils.isEmpty(info.bgmName)) {
            values.put("bgm_name", info.bgmName);
        }
        if (!TextUtils.isEmpty(info.bgmTime)) {
            values.put("bgm_time", info.bgmTime);
        }
        // The display flags and read_count are always written; saveSeriesWebUrls later removes
        // read_count when it would lower the stored value.
        values.put("show_read", info.showRead);
        values.put("show_time", info.showTime);
        values.put("show_source", info.showSource);
        values.put("read_count", info.readCount);
    }

    /**
     * Clears values and writes only title, content and type, so the service update it feeds
     * touches no member, date or read-type column.
     */
    private void putServiceTitle(ContentValues values, String title, String content, int type) {
        values.clear();
        values.put("service_title", title);
        values.put("service_content", content);
        values.put("service_type", type);
    }

    /**
     * Returns the book_type of the book row with bookId, or -1 when no row exists or the cursor is
     * null. Only the first matching row is read.
     */
    public int getBookType(DbConnection db, int bookId) {
        Cursor cursor = db.query("book", new String[]{"book_type"}, "book_id =?", new String[]{String.valueOf(bookId)}, null, null, null);
        int result = cursor != null && cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex("book_type")) : -1;
        db.closeCursor(cursor);
        return result;
    }

    /**
     * Delegates the insert to ProductDBDealer.addRecord and returns its result. The change
     * broadcasts are sent only when that result is not -1.
     */
    public long saveProductRecord(DbConnection db, int memberId, int productId, int productType) {
        int result = ProductDBDealer.getInstance().addRecord(db, memberId, productId, productType);
        if (result != -1) {
            // A book type sends the book-changed notice and a series type the series-changed
            // notice. Any other type sends neither, but the general data-changed notice still
            // follows.
            if (BookSetUtils.isBookType(productType)) {
                BroadcastHelper.notifyBookChanged(productId);
            } else if (BookSetUtils.isSeriesType(productType)) {
                BroadcastHelper.notifySeriesChanged(productId);
            }
            BroadcastHelper.notifyDataChanged();
        }
        return result;
    }

    /**
     * Adds a member-product link through BookSeriesLinkDao only when none exists yet. On success
     * it broadcasts the change and logs a statistic for the current app id. Returns the new row
     * id, or -1.
     */
    public long saveProductRecordAndStat(DbConnection db, int memberId, int productId, int productType) {
        long rowId;
        // The existing-link count is queried first, so a duplicate link is never added. The ids
        // are also checked against -1, so an unset member, product or type leaves rowId at -1 with
        // nothing written.
        if (BookSeriesLinkDao.getInstance().getRecordCount(db, productId, productType, memberId) == 0 && memberId != -1 && productId != -1 && productType != -1) {
            rowId = BookSeriesLinkDao.getInstance().addRecord(db, memberId, productId, productType);
        } else {
            rowId = -1L;
        }
        if (rowId != -1L) {
            if (BookSetUtils.isBookType(productType)) {
                BroadcastHelper.notifyBookChanged(productId);
            } else if (BookSetUtils.isSeriesType(productType)) {
                BroadcastHelper.notifySeriesChanged(productId);
            }
            BroadcastHelper.notifyDataChanged();
            // The statistic is logged only for a newly added link, so repeated calls for the same
            // product count it once.
            StatisticLogger.log(productId, BaseApplication.instance.appConfig.appId, productType);
        }
        return rowId;
    }

    /**
     * For the logged-in user, adds a type-1 link record for serviceId if none exists and returns
     * its row id. It returns -1 when no user is logged in or the link already exists.
     */
    public long getNewsPraiseCount(DbConnection db, int serviceId) {
        if (BaseApplication.instance.getCurrentUser() != null) {
            BookSeriesLinkDao linkDao = BookSeriesLinkDao.getInstance();
            if (linkDao.getRecordCount(db, serviceId, 1, BaseApplication.instance.getCurrentUser().id) == 0) {
                return linkDao.addRecord(db, BaseApplication.instance.getCurrentUser().id, serviceId, 1);
            }
        }
        return -1L;
    }

    /**
     * Copies a service's title and summary into every web_url row with the same service id and
     * type. It returns without writing when either text is empty, so stored texts are not cleared.
     */
    private void updateWebUrlTitle(DbConnection db, ContentValues values, int serviceId, int serviceType, String title, String summary) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(summary)) return;
        values.clear();
        values.put("title", title);
        values.put("summary", summary);
        db.update("web_url", values, "service_id =? AND service_type =?", new String[]{String.valueOf(serviceId), String.valueOf(serviceType)});
    }

    /**
     * Matches on service id and type only, so the update reaches every member's copy of that
     * service.
     */
    private void updateService(DbConnection db, ContentValues values, int serviceId, int serviceType) {
        db.update("service", values, "service_id =? AND service_type =?", new String[]{String.valueOf(serviceId), String.valueOf(serviceType)});
    }

    /**
     * Adds the member id to the match, so only that member's row is changed.
     */
    private void updateServiceMember(DbConnection db, ContentValues values, int serviceId, int serviceType, int memberId) {
        db.update("service", values, "service_id =? AND service_member_id =? AND service_type =?"
                , new String[]{String.valueOf(serviceId), String.valueOf(memberId), String.valueOf(serviceType)});
    }

    /**
     * Returns true when any member has a row for this service id and type. A null cursor counts as
     * no row.
     */
    private boolean serviceExist(DbConnection db, int serviceId, int serviceType) {
        Cursor cursor = db.query("service", new String[]{"service_id"}, "service_id =? AND service_type =?", new String[]{String.valueOf(serviceId), String.valueOf(serviceType)}, null, null, null);
        boolean result = cursor != null && cursor.getCount() != 0;
        db.closeCursor(cursor);
        return result;
    }

    /**
     * Same check as serviceExist but narrowed to one member. saveServiceRecord uses it to choose
     * between updating the read type and inserting a new row.
     */
    private boolean serviceMemberExist(DbConnection db, int serviceId, int serviceType, int memberId) {
        Cursor cursor = db.query("service", new String[]{"service_id"}, "service_id =? AND service_member_id =? AND service_type =?", new String[]{String.valueOf(serviceId), String.valueOf(memberId), String.valueOf(serviceType)}, null, null, null);
        boolean result = cursor != null && cursor.getCount() != 0;
        db.closeCursor(cursor);
        return result;
    }

    /**
     * Resolves a message attachment to a local product. The content is parsed as an integer id;
     * type 1 loads a book, type 2 a series, and any other type yields null.
     */
    private BookDetail loadProductByType(DbConnection db, DatabaseSession session, int messageAccessoryType, String messageAccessoryContent, ArrayList<String> includedIds) {
        BookDetail product = null;
        if (TextUtils.isEmpty(messageAccessoryContent)) return null;
        try {
            // A non-numeric content, or any exception thrown while loading, is caught, and the
            // method returns null.
            int accessoryId = Integer.parseInt(messageAccessoryContent);
            if (messageAccessoryType == 1) {
                product = loadBook(db, session, accessoryId, false, includedIds, false, false);
            } else if (messageAccessoryType == 2) {
                // The series is loaded with checkPurchase true, needStat false and k -1. Because
                // loadSeries hands k on as the book limit, the series' books are not trimmed.
                product = loadSeries(db, session, accessoryId, true, false, includedIds, false, -1);
            }
            return product;
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Saves every book of every series of every channel as a product, inside one transaction, so
     * either all product rows are committed or none.
     */
    private void saveProducts(DbConnection db, List<Channel> channels) {
        db.beginTransaction();
        try {
            // Three nested loops: channels, their series, then each series' books. A channel with
            // no series adds nothing.
            for (Channel channel : channels) {
                for (Series series : channel.series) {
                    for (BookDetail product : series.books) {
                        BookProductDao.getInstance().saveProduct(db, product.id, product);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites each channel's cover list inside one transaction. toChannelValues only serves to
     * clear values here; replaceChannelCovers builds its own rows.
     */
    private void saveChannels(DbConnection db, List<Channel> channels, ContentValues values) {
        db.beginTransaction();
        try {
            for (Channel channel : channels) {
                toChannelValues(values, channel);
                replaceChannelCovers(db, values, channel.id, channel.covers);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts one channel row per channel inside one transaction. Rows with the same location and
     * app were already deleted by saveChannelList, so these are fresh inserts.
     */
    private void saveChannelRows(DbConnection db, List<Channel> channels, ContentValues values) {
        db.beginTransaction();
        try {
            for (Channel channel : channels) {
                toChannelValues(values, channel);
                db.insert("channel", "channel_id", values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every stored cover of the channel, then inserts one row per cover with cover_order
     * set to its list index. loadChannelCovers sorts by cover_order, so covers ["a","b"] come back
     * as "a" then "b".
     */
    private void replaceChannelCovers(DbConnection db, ContentValues values, int channelId, List<String> covers) {
        db.delete("channel_cover", "channel_id =?", new String[]{String.valueOf(channelId)});

        for (int coverIndex = 0; coverIndex < covers.size(); coverIndex++) {
            String cover = covers.get(coverIndex);
            values.clear();
            values.put("channel_id", channelId);
            values.put("series_channel_cover", cover);
            values.put("cover_order", coverIndex);
            db.insert("channel_cover", "channel_id", values);
        }
    }

    /**
     * Saves each channel's category groups inside one transaction through saveCategories, which
     * returns early for a channel with no groups.
     */
    private void saveChannelBookLinks(DbConnection db, List<Channel> channels) {
        try {
            db.beginTransaction();
            for (Channel channel : channels) {
                saveCategories(db, channel.groups, channel.id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves the books of each series through saveBooks, then records each book's channel covers
     * for that channel.
     */
    private void saveChannelBooks(DbConnection db, DatabaseSession session, List<Channel> channels) {
        for (Channel channel : channels) {
            for (Series series : channel.series) {
                saveBooks(db, session, series.books);
                ChannelCoverDao.getInstance().saveCovers(db, series.books, channel.id);
            }
        }
    }

    /**
     * Writes the series rows of each channel through saveSeries, which also syncs book links and
     * queues detail requests for changed series.
     */
    private void saveChannelSeriesLinks(DbConnection db, List<Channel> channels) {
        for (Channel channel : channels) {
            saveSeries(db, channel.series);
        }
    }

    /**
     * Saves each series as a product row keyed by series id, inside one transaction.
     */
    private void saveChannelProducts(DbConnection db, List<Channel> channels) {
        db.beginTransaction();
        try {
            for (Channel channel : channels) {
                for (Series series : channel.series) {
                    BookProductDao.getInstance().saveProduct(db, series.id, series);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves each series' web url links and rows, with needStat true, inside one transaction.
     */
    private void saveSeriesMembers(DbConnection db, List<Channel> channels) {
        db.beginTransaction();
        try {
            for (Channel channel : channels) {
                for (Series series : channel.series) {
                    saveSeriesWebUrls(db, series, true);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces all stored channels for one location and app id. The delete runs first and always,
     * so an empty list clears that location's channels.
     */
    public void saveChannelList(DbConnection db, DatabaseSession session, List<Channel> channels, int location, int appId) {
        db.delete("channel", "channel_location =? AND channel_app_id =?", new String[]{String.valueOf(location), String.valueOf(appId)});
        if (!channels.isEmpty()) {
            // One ContentValues is shared by the helpers that take it. Each helper clears it
            // before filling, so leftover columns do not carry over between stages.
            ContentValues values = new ContentValues();
            // Channel rows, covers, web urls, series rows, series products, books, book products
            // and categories are written in that order. Each stage loops over the whole list, and
            // a stage does not roll back earlier ones.
            saveChannelRows(db, channels, values);
            saveChannels(db, channels, values);
            saveSeriesMembers(db, channels);
            saveChannelSeriesLinks(db, channels);
            saveChannelProducts(db, channels);
            saveChannelBooks(db, session, channels);
            saveProducts(db, channels);
            saveChannelBookLinks(db, channels);
        }
    }

    /**
     * Only updates the web_url rows matching service id and type; it never inserts. A null info or
     * an absent row leaves the table unchanged.
     */
    public void saveWebUrl(DbConnection db, ClassroomInfo info) {
        if (info == null) return;
        String[] selectionArgs = {String.valueOf(info.serviceId), String.valueOf(info.serviceType)};
        ContentValues values = new ContentValues();
        putWebUrl(values, info);
        db.update("web_url", values, "service_id =? AND service_type =?", selectionArgs);
    }

    /**
     * Upserts one service record for a member. The shared columns are pushed to every copy of the
     * service, then the member's own row gets either its read type updated or a full row inserted.
     */
    public void saveServiceRecord(DbConnection db, int memberId, ContentValues values, ServiceRecord serviceRecord) {
        // Records whose service id or type is -10086 or -1 are ignored entirely.
        if (serviceRecord.serviceId != -10086
                && serviceRecord.serviceId != -1
                && serviceRecord.type != -10086
                && serviceRecord.type != -1) {

            putService(values, serviceRecord.serviceId, serviceRecord.title, serviceRecord.date, serviceRecord.content, serviceRecord.url, serviceRecord.type);
            // putService has already reset values to the shared columns, so this update refreshes
            // title, date, content and url for all members' copies.
            if (serviceExist(db, serviceRecord.serviceId, serviceRecord.type)) {
                updateService(db, values, serviceRecord.serviceId, serviceRecord.type);
            }

            if (serviceMemberExist(db, serviceRecord.serviceId, serviceRecord.type, memberId)) {
                // putReadType replaces values, so an existing member row only changes its read
                // type.
                putReadType(values, serviceRecord.readType);
                updateServiceMember(db, values, serviceRecord.serviceId, serviceRecord.type, memberId);

            } else {
                // The inserted row takes its member id from serviceRecord.memberId, while the
                // existence check above matched on the memberId argument.
                putServiceMember(values, serviceRecord.serviceId, serviceRecord.memberId
                        , serviceRecord.title, serviceRecord.date, serviceRecord.content, serviceRecord.url, serviceRecord.type, serviceRecord.readType);

                db.insert("service", "service_id", values);
            }
        }
    }

    /**
     * Loads one member's services newest first and splits them into two lists by read type. Rows
     * with any other read type are left out of both.
     */
    public ArrayList<ArrayList<ServiceRecord>> loadServiceLists(DbConnection db, int memberId) {
        ArrayList<ServiceRecord> normalNewsList = new ArrayList<>();
        ArrayList<ServiceRecord> systemMsgList = new ArrayList<>();
        Cursor cursor = db.query("service"
                , new String[]{"service_id"
                        , "service_title"
                        , "service_date"
                        , "service_content"
                        , "service_url"
                        , "service_read_type"
                        , "service_type"}
                , "service_member_id =?"
                , new String[]{String.valueOf(memberId)}, null, null, "service_date DESC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int serviceId = cursor.getInt(cursor.getColumnIndex("service_id"));
                String serviceTitle = cursor.getString(cursor.getColumnIndex("service_title"));
                long serviceDate = cursor.getLong(cursor.getColumnIndex("service_date"));
                String serviceContent = cursor.getString(cursor.getColumnIndex("service_content"));
                String url = cursor.getString(cursor.getColumnIndex("service_url"));
                int readType = cursor.getInt(cursor.getColumnIndex("service_read_type"));
                int type = cursor.getInt(cursor.getColumnIndex("service_type"));

                ServiceRecord serviceRecord = new ServiceRecord(serviceId, memberId, serviceTitle, serviceDate, serviceContent, url, readType, type);

                // A read type of -1 goes to the first list and 1 to the second. For example, types
                // [-1, 1, 3] put one record in each list and drop the third.
                if (readType == -1) {
                    normalNewsList.add(serviceRecord);
                } else if (readType == 1) {
                    systemMsgList.add(serviceRecord);
                }
            }
        }
        db.closeCursor(cursor);

        // The result always has exactly two entries, index 0 and index 1, even when both lists are
        // empty.
        ArrayList<ArrayList<ServiceRecord>> serviceList = new ArrayList<>();
        serviceList.add(normalNewsList);
        serviceList.add(systemMsgList);
        return serviceList;
    }

    /**
     * Saves a batch of service records for one member. Each record also refreshes the matching
     * web_url title and summary, and afterwards every service row with id -10086 is deleted.
     */
    public void saveServiceList(DbConnection db, ArrayList<ServiceRecord> serviceList, int memberId) {
        if (serviceList == null || serviceList.isEmpty()) return;
        ContentValues values = new ContentValues();
        for (ServiceRecord record : serviceList) {
            saveServiceRecord(db, memberId, values, record);
            // The record's content is passed as the web_url summary.
            updateWebUrlTitle(db, values, record.serviceId, record.type, record.title, record.content);
        }
        // The delete runs after the loop on every non-empty call, whatever the records contained.
        db.delete("service", "service_id =?", new String[]{String.valueOf(-10086)});
    }

    /**
     * Loads one book by id and returns null when no row matches. The flags are passed through
     * unchanged to bookFromCursor.
     */
    public BookItem loadBook(DbConnection db, DatabaseSession session, int bookId, boolean checkPurchase, ArrayList<String> systemIds, boolean needStat, boolean needRecord) {
        Cursor cursor = db.query("book", null, "book_id =?", new String[]{String.valueOf(bookId)}, null, null, null);
        BookItem book = null;
        if (cursor != null) {
            // If several rows matched, each is built and the last one is returned.
            while (cursor.moveToNext()) {
                book = bookFromCursor(db, session, cursor, checkPurchase, systemIds, needStat, needRecord);
            }
        }
        db.closeCursor(cursor);
        return book;
    }

    /**
     * Builds a BookItem from the cursor's current row and enriches it from other sources. The
     * caller owns the cursor and its position; this method only reads columns.
     */
    BookItem bookFromCursor(DbConnection db, DatabaseSession session, Cursor cursor, boolean checkPurchase, ArrayList<String> systemIds, boolean needStat, boolean needRecord) {
        BookItem book;
        int id = cursor.getInt(cursor.getColumnIndex("book_id"));
        String identifier = cursor.getString(cursor.getColumnIndex("book_identifier"));
        int companyId = cursor.getInt(cursor.getColumnIndex("book_company_id"));
        String companyIdentifier = cursor.getString(cursor.getColumnIndex("book_company_identifier"));
        int page = cursor.getInt(cursor.getColumnIndex("book_page"));
        String name = cursor.getString(cursor.getColumnIndex("book_name"));
        String shortName = cursor.getString(cursor.getColumnIndex("book_short_name"));
        int charge = cursor.getInt(cursor.getColumnIndex("book_charge"));
        double currentPrice = cursor.getDouble(cursor.getColumnIndex("book_current_price"));
        double originalPrice = cursor.getDouble(cursor.getColumnIndex("book_original_price"));
        String cover = cursor.getString(cursor.getColumnIndex("book_cover"));
        String author = cursor.getString(cursor.getColumnIndex("book_author"));
        String copyright = cursor.getString(cursor.getColumnIndex("book_copyright"));
        String intro = cursor.getString(cursor.getColumnIndex("book_intro"));
        long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        long discountStart = cursor.getLong(cursor.getColumnIndex("discount_start"));
        long discountEnd = cursor.getLong(cursor.getColumnIndex("discount_end"));
        double discountPrice = cursor.getDouble(cursor.getColumnIndex("discount_price"));
        int trialPage = cursor.getInt(cursor.getColumnIndex("book_trial_page"));
        int bookType = cursor.getInt(cursor.getColumnIndex("book_type"));
        int viewType = cursor.getInt(cursor.getColumnIndex("book_view_type"));
        String simpleIntro = cursor.getString(cursor.getColumnIndex("book_simple_intro"));
        int showDetail = cursor.getInt(cursor.getColumnIndex("book_show_detail"));
        int baseSaleNum = cursor.getInt(cursor.getColumnIndex("book_base_sale_num"));
        int saleNum = cursor.getInt(cursor.getColumnIndex("book_sale_num"));
        long listLastUpdateTime = cursor.getLong(cursor.getColumnIndex("list_last_update_time"));
        int ordinaryVip = cursor.getInt(cursor.getColumnIndex("ordinary_vip"));
        int isShared = cursor.getInt(cursor.getColumnIndex("is_shared"));

        int totalTaskCount = 0;
        int finishedTaskCount = 0;
        // Download counts come from BookDownloadManager only when needStat is set; otherwise both
        // counts stay 0.
        if (needStat) {
            BookStat stat = BookDownloadManager.getInstance().getBookStat(session, id);
            finishedTaskCount = stat.downloaded;
            totalTaskCount = stat.total;
        }

        // Product states are loaded with type 1. They feed both the purchase check and the single
        // state chosen by parseStates below.
        ArrayList<BookStateListener> states = BookProductDao.getInstance().loadProductStates(db, id, 1);

        // The pair's first value gives the purchased flag, and its second value becomes book.tags
        // further down.
        Pair<Boolean, Set<String>> purchasePair = BookPurchaseParser.parsePurchase(id, checkPurchase, systemIds, states);
        boolean purchased = purchasePair.first;

        List<MediaItem> mediaList = loadMediaItems(session, id, bookType);

        BookStateListener state = BookPurchaseParser.parseStates(states);
        // The literal arguments (1, 0.0F and the zeros) are fixed values passed to the
        // constructor, not read from the row.
        book = new BookItem(id, identifier, companyId, companyIdentifier, name, author, copyright, charge, cover, currentPrice, originalPrice, intro, page, 1, finishedTaskCount, totalTaskCount, updateTime, discountStart, discountEnd, discountPrice, trialPage, bookType, 0.0F, viewType, states, purchased, shortName, simpleIntro, mediaList, 0, showDetail, 0, baseSaleNum, saleNum, listLastUpdateTime, ordinaryVip, isShared);
        // With needRecord, a purchase or trial type reads its record from RecordHelper with -1 and
        // derives progress from it. Any other type gets a null record and progress computed from
        // the book itself. The last read time is set either way.
        if (needRecord) {
            ReadRecord record;
            if (BookSetUtils.isPurchaseType(book.type) || BookSetUtils.isTrialType(book.type)) {
                record = RecordHelper.getRecord(book.id, -1);
                book.record = record;
                book.progress = RecordHelper.getProgressFromRecord(book.type, record);
            } else {
                book.record = null;
                book.progress = RecordHelper.getProgress(book);
            }
            BookSetUtils.refreshType(book.type);
            book.lastReadTime = RecordHelper.getLastReadTime(book.id);
        }
        // Tags, state and the micro-library category are attached after construction, so they
        // apply whether or not needRecord was set.
        book.tags = purchasePair.second;
        book.state = state;
        book.microItem = MicroLibCategory.getInstance().loadCategory(id);
        // summary[0] fills the intro only when the row's intro is empty. summary[1] is always
        // copied into extraIntro.
        String[] summary = BookSummaryDao.getInstance().loadSummary(db, id);
        if (TextUtils.isEmpty(book.intro)) {
            book.intro = summary[0];
        }
        book.extraIntro = summary[1];
        return book;
    }

    /**
     * Fetches media items through MediaSync with its boolean argument fixed at false.
     */
    private List<MediaItem> loadMediaItems(DatabaseSession session, int id, int bookType) {
        return MediaSync.getMediaItems(session, id, bookType, false);
    }

    /**
     * Loads a book with no purchase check, stats or record, passing null system ids.
     */
    public BookItem loadBookById(DbConnection db, DatabaseSession session, int bookId) {
        return loadBook(db, session, bookId, false, null, false, false);
    }

    /**
     * Checks that a book or series row exists without looking at a series' member books.
     */
    private boolean hasRecord(DbConnection db, int type, String identifier) {
        return hasProductRecords(db, type, identifier, false);
    }


    /**
     * Checks whether a book or series row with this id exists. For a series with checkSeriesBooks,
     * it also requires a book row for every non-empty id in the series' book list.
     */
    public boolean hasProductRecords(DbConnection db, int type, String identifier, boolean checkSeriesBooks) {
        String table = "";
        String column = "";

        if (BookSetUtils.isBookType(type)) {
            table = "book";
            column = "book_id";
        } else if (BookSetUtils.isSeriesType(type)) {
            table = "series";
            column = "series_id";
        }
        // existsRow runs first; the book check below only runs when the series row itself exists.
        boolean columnExists = existsRow(db, table, column, identifier);
        if (BookSetUtils.isSeriesType(type) && columnExists) {
            if (checkSeriesBooks) {
                // For example, series "5" listing "1,2" with book 2 absent returns false, and with
                // both books present returns true. An empty list returns true.
                ArrayList<String> bookIds = loadBookIdsOfSeries(db, identifier);
                for (String bookId : bookIds) {
                    if (!TextUtils.isEmpty(bookId)) {
                        if (!hasRecord(db, 1, bookId)) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return columnExists;
    }

    /**
     * Loads the books named in a comma-separated id string, keeping the string's order and at most
     * bookLimit entries. A bookLimit of -1 means no limit.
     */
    private ArrayList<BookItem> loadBooksByIds(DbConnection db, DatabaseSession session, String strIds, boolean checkPurchase, ArrayList<String> systemIds, boolean needStat, int bookLimit, boolean needRecord) {
        ArrayList<BookItem> list = new ArrayList<>();
        // When needRecord is true, or the id string is empty, the method returns an empty list
        // without querying.
        if (needRecord || TextUtils.isEmpty(strIds)) return list;
        Cursor cursor = db.query("book", null, QueryBuilderHelper.inBuilder(strIds, "book_id").toString(), null, null, null, null);
        if (cursor != null) {
            // A bookLimit of 0 skips building books altogether, so the list stays empty.
            if (bookLimit != 0) {
                while (cursor.moveToNext()) {
                    // Each book is built with needRecord true, so read records and progress are
                    // always loaded on this path.
                    BookItem book = bookFromCursor(db, session, cursor, checkPurchase, systemIds, needStat, true);
                    list.add(book);
                }
            }
            // The IN query returns rows in table order, so the list is re-sorted to match the id
            // string before trimming to the limit.
            list = filterBooksByOrder(list, strIds, bookLimit);
            trimBooks(bookLimit, list);
        }
        db.closeCursor(cursor);
        return list;
    }

    /**
     * Drops books from the end until at most k remain; a k of -1 keeps all. For example, 10 books
     * with k 8 loses the last 2.
     */
    private void trimBooks(int k, ArrayList<BookItem> result) {
        if (k != -1) {
            int len = result.size();
            if (len > 0) {
                if (len > k) {
                    int remain = len - k;
                    for (int i = 0; i < remain; i++) {
                        result.remove(result.size() - 1);
                    }
                }
            }
        }
    }

    /**
     * Reorders books to follow the comma-separated ids. Each id takes the first matching book, and
     * ordering stops once limit books are placed.
     */
    private ArrayList<BookItem> filterBooksByOrder(ArrayList<BookItem> originList, String strIds, int limit) {
        ArrayList<BookItem> tmpResult = null;
        // With fewer than two books or an empty id string, the input list is returned unchanged.
        if (!originList.isEmpty() && originList.size() > 1 && !TextUtils.isEmpty(strIds)) {
            tmpResult = new ArrayList<>();
            int i = 0;
            String[] idArr = strIds.split(",");
            for (String sId : idArr) {
                int id = Integer.parseInt(sId);
                Iterator<BookItem> iterator = originList.iterator();
                while (iterator.hasNext()) {
                    BookItem book = iterator.next();
                    if (book.id == id) {
                        // The match is removed from originList so a repeated id cannot take it
                        // twice. The immediate break ends the iterator loop before it can detect
                        // the removal.
                        originList.remove(book);
                        tmpResult.add(book);

                        i += 1;
                        break;
                    }
                }

                // With ids "3,1,2" and limit 2, books 3 and 1 are placed and the loop stops, so
                // book 2 is not in the result.
                if (limit != -1) {
                    if (i >= limit) break;
                }
            }
        }

        return tmpResult != null ? tmpResult : originList;
    }

    /**
     * Loads one series by id, or returns null. Each matching row is rebuilt and the last one wins.
     */
    public Series loadSeries(DbConnection db, DatabaseSession session, int seriesId, boolean checkPurchase, boolean needStat, ArrayList<String> systemId, boolean needRecord, int k) {
        Cursor cursor = db.query("series", null, "series_id =?", new String[]{String.valueOf(seriesId)}, null, null, null);
        Series series = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                series = seriesFromCursor(db, session, cursor, checkPurchase, needStat, systemId, needRecord, k);
                // The size info is computed from the fully built series, so it reflects whatever
                // books seriesFromCursor loaded.
                series.sizeInfo = ProductDBDealer.getInstance().calculateSeriesSize(series);
            }
        }
        db.closeCursor(cursor);
        return series;
    }

    /**
     * Builds a Series from the cursor's current row, with its books, web urls, states and parsed
     * book id list. The caller owns the cursor.
     */
    Series seriesFromCursor(DbConnection db, DatabaseSession session, Cursor cursor, boolean isPurchaseType, boolean needStat, ArrayList<String> systemIds, boolean needRecord, int k) {
        int series_id = cursor.getInt(cursor.getColumnIndex("series_id"));
        int series_app_id = cursor.getInt(cursor.getColumnIndex("series_app_id"));
        String series_Identifier = cursor.getString(cursor.getColumnIndex("series_identifier"));
        int series_company_id = cursor.getInt(cursor.getColumnIndex("series_company_id"));
        String series_company_Identifier = cursor.getString(cursor.getColumnIndex("series_company_identifier"));
        String series_name = cursor.getString(cursor.getColumnIndex("series_name"));
        String series_short_name = cursor.getString(cursor.getColumnIndex("series_short_name"));
        int series_type = cursor.getInt(cursor.getColumnIndex("series_type"));
        String series_cover = cursor.getString(cursor.getColumnIndex("series_cover"));
        String series_book_id = cursor.getString(cursor.getColumnIndex("series_book_id"));
        int sell_status = cursor.getInt(cursor.getColumnIndex("series_sell_status"));
        double current_price = cursor.getDouble(cursor.getColumnIndex("series_current_price"));
        double original_price = cursor.getDouble(cursor.getColumnIndex("series_original_price"));
        String url = cursor.getString(cursor.getColumnIndex("series_url"));
        String series_channel_cover = cursor.getString(cursor.getColumnIndex("series_channel_cover"));
        String series_thumb = cursor.getString(cursor.getColumnIndex("series_thumb"));
        long update_time = cursor.getLong(cursor.getColumnIndex("update_time"));
        String intro = cursor.getString(cursor.getColumnIndex("series_intro"));
        int pageId = cursor.getInt(cursor.getColumnIndex("series_page_id"));
        int secondaryStatus = cursor.getInt(cursor.getColumnIndex("secondary_status"));

        ArrayList<BookStateListener> states = BookProductDao.getInstance().loadProductStates(db, series_id, 2);
        // When a purchase check is requested and needStat is false, needStat is replaced by the
        // first value of the series purchase result. That value then drives the purchase check for
        // the series' books.
        if (isPurchaseType && !needStat) {
            needStat = (Boolean) BookPurchaseParser.parseSeriesPurchase(states).first;
        }
        // classroom series hold web urls instead of books
        boolean isClassroomType = BookSetUtils.isClassroomType(series_type);

        // Arguments map by position: needStat feeds checkPurchase, needRecord feeds needStat, k is
        // the book limit and isClassroomType feeds needRecord. Because of that, a classroom series
        // always gets an empty book list.
        ArrayList<BookItem> books = loadBooksByIds(db, session, series_book_id, needStat, systemIds, needRecord, k, isClassroomType);
        // Web urls are only loaded for classroom series; every other series gets an empty list.
        ArrayList<ClassroomInfo> webUrl = loadWebUrls(db, isClassroomType, series_id, series_app_id);

        BookStateListener state = BookPurchaseParser.parseStates(states);
        Series series = new Series(series_id, series_Identifier, series_company_id, series_company_Identifier, series_name, series_type, series_cover, series_thumb, sell_status, current_price, original_price, url, series_channel_cover, series_book_id, books, 0, null, 0, 0, update_time, intro, pageId, webUrl, states, needStat, series_short_name, series_app_id, secondaryStatus);
        series.state = state;
        // bookIds stays at whatever the constructor set when the id text is empty.
        if (!TextUtils.isEmpty(series_book_id)) {
            series.bookIds = BookProductDao.getInstance().loadBookIds(series_book_id);
        }
        return series;
    }

    /**
     * Loads a classroom series' web urls in web_order, using the link table joined to web_url on
     * id, service id and service type.
     */
    private ArrayList<ClassroomInfo> loadWebUrls(DbConnection db, boolean isClassroomType, int series_id, int series_app_id) {
        ArrayList<ClassroomInfo> webUrl = new ArrayList<>();
        if (isClassroomType) {
            // Both ids are ints, so they are put straight into the SQL text. A link without a
            // matching web_url row still yields a row, because of the LEFT JOIN.
            String sql = "SELECT rel.web_order,web.* FROM rel_web_url_series AS rel LEFT JOIN web_url AS web ON rel.web_url_id = web.id AND rel.service_id = web.service_id AND rel.service_type = web.service_type WHERE rel.series_id="
                    + series_id + " AND app_id=" + series_app_id + " ORDER BY rel.web_order";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ClassroomInfo info = webUrlFromCursor(db, cursor);
                    webUrl.add(info);
                }
            }
            db.closeCursor(cursor);
        }
        return webUrl;
    }

    /**
     * Loads the channels of one location for a fixed app id, highest channel_order first, with
     * stats and records on. Returns an empty list when the cursor is null.
     */
    public ArrayList<Channel> loadChannelsByLocation(DbConnection db, DatabaseSession session, int location) {
        ArrayList<Channel> list = new ArrayList<>();
        String condition = "channel_location =? AND channel_app_id =?";
        // The app id is fixed here instead of being passed in, unlike loadChannelsByOrg and
        // saveChannelList.
        int appId = 1536815751;
        Cursor cursor = db.query("channel", null, condition, new String[]{String.valueOf(location), String.valueOf(appId)}, null, null, "channel_order DESC ");
        if (cursor != null) {
            list = channelsFromCursor(db, session, cursor, true, BookProductDao.getInstance().loadAllIds(db), true);
            db.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Loads channels for one location, app and organisation, highest channel_order first, with
     * needRecord off. It never returns null.
     */
    public ArrayList<Channel> loadChannelsByOrg(DbConnection db, DatabaseSession session, int location, int appId, int orgId, boolean isOrg) {
        ArrayList<Channel> list = null;
        String conditions = "channel_location =? AND channel_app_id =? AND channel_org_id =?";
        Cursor cursor = db.query("channel", null, conditions, new String[]{String.valueOf(location), String.valueOf(appId), String.valueOf(orgId)}, null, null, "channel_order DESC ");
        if (cursor != null) {
            list = channelsFromCursor(db, session, cursor, true, BookProductDao.getInstance().loadAllIds(db), false);
        }
        db.closeCursor(cursor);
        if (list != null) return list;

        return new ArrayList<>();
    }

    /**
     * Rebuilds channels from every remaining row of the cursor. Only channels with series ids, or
     * of type 16, 36 or 37, are kept, and the rest are skipped.
     */
    private ArrayList<Channel> channelsFromCursor(DbConnection db, DatabaseSession session, Cursor cursor, boolean needStat, ArrayList<String> systemIds, boolean needRecord) {
        ArrayList<Channel> channels = new ArrayList<>();
        while (cursor.moveToNext()) {
            int mc_modular_id = cursor.getInt(cursor.getColumnIndex("channel_id"));
            String mc_modular_name = cursor.getString(cursor.getColumnIndex("channel_name"));
            int mc_modular_type = cursor.getInt(cursor.getColumnIndex("channel_type"));
            int mc_modular_company = cursor.getInt(cursor.getColumnIndex("channel_company"));
            int mc_modular_App_id = cursor.getInt(cursor.getColumnIndex("channel_app_id"));
            String mc_modular_app_index = cursor.getString(cursor.getColumnIndex("channel_app_identifier"));
            String mc_modular_cp_index = cursor.getString(cursor.getColumnIndex("channel_company_identifier"));
            // book count per series: none for types 1-3, 8 for type 4, unlimited otherwise
            int bookLimit = mc_modular_type != 1 && mc_modular_type != 2 && mc_modular_type != 3 ? (mc_modular_type != 4 ? -1 : 8) : 0;
            int mc_modular_order = cursor.getInt(cursor.getColumnIndex("channel_order"));
            String mc_modular_series_id = cursor.getString(cursor.getColumnIndex("channel_series_id"));
            int mc_modular_location = cursor.getInt(cursor.getColumnIndex("channel_location"));
            int mc_show_type = cursor.getInt(cursor.getColumnIndex("channel_show_type"));
            int mc_show_in_client = cursor.getInt(cursor.getColumnIndex("channel_show_in_client"));
            String mc_identifier = cursor.getString(cursor.getColumnIndex("channel_identifier"));
            int mc_line_count = cursor.getInt(cursor.getColumnIndex("channel_page_line_count"));
            int mc_top_split_phone = cursor.getInt(cursor.getColumnIndex("channel_top_split_phone"));
            int mc_top_split_pad = cursor.getInt(cursor.getColumnIndex("channel_top_split_pad"));
            int mc_top_split_pad_land = cursor.getInt(cursor.getColumnIndex("channel_top_split_pad_land"));
            String mc_second_name = cursor.getString(cursor.getColumnIndex("channel_second_name"));
            int inside_split_phone = cursor.getInt(cursor.getColumnIndex("channel_inside_split_phone"));
            int inside_split_pad = cursor.getInt(cursor.getColumnIndex("channel_inside_split_pad"));
            int inside_split_pad_land = cursor.getInt(cursor.getColumnIndex("channel_inside_split_pad_land"));
            int view_count = cursor.getInt(cursor.getColumnIndex("view_count"));
            int view_count_status = cursor.getInt(cursor.getColumnIndex("view_count_status"));
            int mc_show_style = cursor.getInt(cursor.getColumnIndex("channel_show_style"));
            int in_page = cursor.getInt(cursor.getColumnIndex("in_page"));
            int top_split = cursor.getInt(cursor.getColumnIndex("top_split"));
            int model_pc = cursor.getInt(cursor.getColumnIndex("model_pc"));
            int model_phone = cursor.getInt(cursor.getColumnIndex("model_phone"));
            int color_phone = cursor.getInt(cursor.getColumnIndex("color_phone"));
            String logo_phone = cursor.getString(cursor.getColumnIndex("logo_phone"));
            int picturePosition = cursor.getInt(cursor.getColumnIndex("picture_position"));
            int orgId = cursor.getInt(cursor.getColumnIndex("channel_org_id"));
            String bgImg = cursor.getString(cursor.getColumnIndex("channel_bg_img"));
            String logo = cursor.getString(cursor.getColumnIndex("channel_logo"));

            // A channel with no series ids is kept only for types 16, 36 and 37. For example, a
            // type 4 channel with an empty series id string is dropped.
            if (!TextUtils.isEmpty(mc_modular_series_id) || mc_modular_type == 16 || mc_modular_type == 36 || mc_modular_type == 37) {
                List<Series> seriesList = null;
                String strSeriesId = mc_modular_series_id;
                ArrayList<String> covers = null;
                List<BookGroup> groups = null;

                // Type 16 channels hold category groups instead of series and covers. Every other
                // kept type loads its series and cover list.
                if (mc_modular_type == 16) {
                    groups = loadCategories(db, mc_modular_id);
                } else {
                    seriesList = loadSeriesByIds(db, session, strSeriesId, needStat, systemIds, needRecord, bookLimit);
                    covers = loadChannelCovers(db, mc_modular_id);
                }

                // Null series, group or cover lists become empty lists, so the Channel never
                // carries null collections from this path. The micro item lists always start
                // empty.
                ArrayList<String> modularCovers = (covers != null) ? covers : new ArrayList<String>();
                List<Series> modularSeries = (seriesList != null) ? seriesList : new ArrayList<Series>();
                List<BookGroup> modularGroups = (groups != null) ? groups : new ArrayList<BookGroup>();
                ArrayList<MicroBookItem> microBookItems = new ArrayList<>();
                ArrayList<MicroSeriesItem> microSeriesItems = new ArrayList<>();

                Channel channel = new Channel(mc_modular_id, mc_modular_company, mc_modular_cp_index, mc_modular_app_index, mc_modular_type,
                        mc_modular_name, mc_show_type, mc_show_in_client, mc_modular_order, mc_modular_series_id, mc_identifier,
                        mc_line_count, mc_top_split_phone, mc_top_split_pad, mc_top_split_pad_land, inside_split_phone, inside_split_pad,
                        inside_split_pad_land, mc_second_name, view_count, view_count_status, mc_show_style, modularSeries,
                        modularGroups, in_page, top_split, model_pc, model_phone, color_phone, logo_phone, microBookItems, microSeriesItems,
                        mc_modular_App_id, mc_modular_location, modularCovers, null, picturePosition,
                        orgId, bgImg, logo);
                channels.add(channel);
            }
        }
        // Types 20 and 21 get per-channel phone and pad covers on each book. This runs after every
        // channel is built, with one cover query per book.
        for(Channel channel : channels){
            if(channel.type == 21 ||
                    channel.type == 20){

                List<Series> tempSeries = channel.series;
                if(tempSeries != null){
                    for (Series temp: tempSeries) {
                        List<BookItem> tempBooks = temp.books;
                        if(tempBooks != null){
                            for (BookItem book: tempBooks) {
                                CoverInfo info = ChannelCoverDao.getInstance().loadCover(db, channel.id, book.id);
                                book.coverPhone = info.phone;
                                book.coverPad = info.pad;
                            }
                        }
                    }
                }
            }
        }

        return channels;
    }

    /**
     * Returns a channel's covers in cover_order, the order replaceChannelCovers stored them in.
     */
    private ArrayList<String> loadChannelCovers(DbConnection db, int mc_modular_id) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = db.query("channel_cover", new String[]{"series_channel_cover"},
                "channel_id =?", new String[]{String.valueOf(mc_modular_id)}, null, null, "cover_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String series_channel_cover = cursor.getString(cursor.getColumnIndex("series_channel_cover"));
                list.add(series_channel_cover);
            }
        }
        db.closeCursor(cursor);
        return list;
    }

    /**
     * Loads the series named in a comma-separated id string and keeps the string's order. An empty
     * string returns an empty list without querying.
     */
    private List<Series> loadSeriesByIds(DbConnection db, DatabaseSession session, String strSeriesId, boolean isPurchaseType, ArrayList<String> systemId, boolean needStat, int k) {
        List<Series> list = new ArrayList<>();
        if (!TextUtils.isEmpty(strSeriesId)) {
            Cursor cursor = db.query("series", null, QueryBuilderHelper.inBuilder(strSeriesId, "series_id").toString(), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Arguments map by position: isPurchaseType becomes the purchase flag,
                    // needStat is fixed false, and this method's needStat is handed on as
                    // needRecord.
                    Series series = seriesFromCursor(db, session, cursor, isPurchaseType, false, systemId, needStat, k);
                    list.add(series);
                }
                list = filterSeriesByOrder(list, strSeriesId);
            }
            db.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Reorders series to follow the comma-separated ids. Ids that match no series are skipped, and
     * series not named in the string are left out.
     */
    private List<Series> filterSeriesByOrder(List<Series> originList, String strSeriesId) {
        List<Series> tmpResult = null;
        if (!originList.isEmpty() && originList.size() > 1 && !TextUtils.isEmpty(strSeriesId)) {
            tmpResult = new ArrayList<>();
            String[] idArr = strSeriesId.split(",");

            outer:
            for (String sId : idArr) {
                // Empty or non-numeric ids are skipped by the emptiness check and the
                // NumberFormatException catch, so "3,,x,1" orders series 3 then 1.
                try {
                    if (!TextUtils.isEmpty(sId)) {
                        int id = Integer.parseInt(sId);
                        Iterator<Series> it = originList.iterator();
                        while (it.hasNext()) {
                            Series series = it.next();
                            if (series.id == id) {
                                originList.remove(series);
                                tmpResult.add(series);
                                // continue outer moves to the next id right after the removal, so
                                // the iterator is not used again once its list has changed.
                                continue outer;
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    //ignore
                }
            }
        }

        return tmpResult != null ? tmpResult : originList;
    }

    /**
     * Replaces a channel's top-level categories and their children. A null or empty list returns
     * before the delete, so the stored categories stay.
     */
    public void saveCategories(DbConnection db, List<BookGroup> groups, int channelId) {
        if (groups == null || groups.isEmpty()) return;
        String strChannelId = String.valueOf(channelId);
        // All categories of the channel are deleted first, so groups missing from the new list do
        // not linger.
        db.delete("category_new", "category_channel_id =?", new String[]{strChannelId});

        ContentValues values = new ContentValues();
        for (int i = 0, size = groups.size(); i < size; i++) {
            BookGroup group = groups.get(i);
            values.clear();
            values.put("category_id", group.id);
            values.put("category_app_id", group.appId);
            values.put("category_app_identifier", group.identifier);
            values.put("category_company_id", group.companyId);
            values.put("category_company_identifier", group.companyIdentifier);
            values.put("category_channel_id", channelId);
            values.put("category_name", group.name);
            values.put("category_book_count", group.bookCount);
            values.put("category_order", group.order);
            values.put("category_open_book_count", group.openBookCount);
            values.put("category_cover_url", group.coverUrl);
            values.put("category_cover_phone", group.coverPhone);
            values.put("category_cover_pad", group.coverPad);

            db.insert("category_new", "category_id", values);
            // Children are saved per group after the group row; a group with an empty child list
            // keeps its stored children.
            saveCategoryChildren(db, group.children, group.id, channelId);
        }
    }

    /**
     * Saves a series with crossApp false. isReplace becomes isSync, so it decides between
     * requesting details directly or returning true for the caller to do it.
     */
    public boolean saveSeriesFlag(DbConnection db, Series series, boolean isReplace) {
        return saveSeriesWithSync(db, series, false, isReplace);
    }

    /**
     * Upserts a batch of series. Existing ids and update times are read once up front instead of
     * per series. Series whose links changed are collected for one detail request at the end.
     */
    public void saveSeries(DbConnection db, List<Series> series) {
        if (series.isEmpty()) return;
        ContentValues values = new ContentValues();

        int size = series.size();
        // Both the id list and the update times are read before any write, so series inserted by
        // this loop are not seen as existing.
        ArrayList<Integer> ids = queryIntColumn(db, "series", "series_id");
        SparseArray<Long> updateTimes = loadUpdateTimes(db, 2);

        HashMap<String, String> seriesIdentifiers = new HashMap<>();
        HashMap<String, String> seriesCompanyIdentifiers = new HashMap<>();

        for (int i = 0; i < size; i++) {
            Series s = series.get(i);
            toSeriesValues(values, s, false);

            if (ids.contains(s.id)) {
                // Link syncing runs for every existing series, whatever its update time, with the
                // crossApp flag true.
                boolean isLinkChanged = BookSeriesLinkDao.getInstance().syncLinks(db, s.id, s.bookIdsText, true);

                if (isLinkChanged) {
                    seriesIdentifiers.put(String.valueOf(s.id), String.valueOf(s.identifier));
                    seriesCompanyIdentifiers.put(String.valueOf(s.id), String.valueOf(s.companyIdentifier));
                }

                String whereClause = "series_id =?";
                String[] whereArgs = new String[]{String.valueOf(s.id)};

                Long updateTime = updateTimes.get(s.id);
                // The row is overwritten only when the stored time is not newer. For example,
                // stored 100 with incoming 100 or 120 updates the row; incoming 90 keeps it.
                if (updateTime != null && updateTime <= s.updateTime) {
                    db.update("series", values, whereClause, whereArgs);
                }
            } else {
                // Newly inserted series get no link sync and no detail request here.
                db.insert("series", "series_id", values);
            }
        }

        // The detail request goes out once per batch, and only when at least one existing series
        // had changed links.
        if (seriesIdentifiers.isEmpty() || seriesCompanyIdentifiers.isEmpty()) return;
        BookDetailWorker.sendAsyncRequestWithLogin(seriesIdentifiers, seriesCompanyIdentifiers);
    }

    /**
     * Works out which book ids are new in a series, then writes the series and shelf through
     * updateSeriesAndShelf. Returns whether any new book is missing locally.
     */
    boolean updateSeriesBookIds(DbConnection db, int seriesId, String newBookIds, String oldBookIds, boolean isUpdateBookId) {
        ArrayList<String> addedIds = new ArrayList<>();
        ArrayList<String> newIds = BookProductDao.getInstance().loadBookIds(newBookIds);
        ArrayList<String> oldIds = BookProductDao.getInstance().loadBookIds(oldBookIds);
        int addedBookCount = 0;
        if (!newIds.isEmpty()) {
            boolean oldEmpty = oldIds.isEmpty();
            // An id counts as added when it is absent from the old list. For example, old "1,2"
            // and new "2,3" give added [3] and a count of 1.
            for (String id : newIds) {
                if (!oldEmpty && oldIds.contains(id)) {
                    continue;
                }
                addedBookCount++;
                addedIds.add(id);
            }
        }
        return updateSeriesAndShelf(db, seriesId, null, isUpdateBookId, newBookIds, addedBookCount, addedIds);
    }

    /**
     * Writes the series' book ids and thumb, records the added-book count on the current user's
     * shelf entry, and returns true when any added id has no local book row.
     */
    public boolean updateSeriesAndShelf(DbConnection db, int seriesId, String series_thumb, boolean isUpdateBookId, String series_book_id, int addedBookCount, ArrayList<String> addedIds) {
        ContentValues contentValues = new ContentValues();
        // The id column is written unless isUpdateBookId is set and the ids are empty. So with
        // isUpdateBookId false, an empty string does clear it.
        if (!isUpdateBookId || !TextUtils.isEmpty(series_book_id)) {
            contentValues.put("series_book_id", series_book_id);
        }
        if (!TextUtils.isEmpty(series_thumb)) {
            contentValues.put("series_thumb", series_thumb);
        }
        db.update("series", contentValues, "series_id =?", new String[]{String.valueOf(seriesId)});

        // The shelf row for this member, type 2 and series id gets item_add_book_count set to
        // addedBookCount; the stored count is replaced, not added to.
        if (BaseApplication.instance.getCurrentUser() != null && addedBookCount > 0) {
            contentValues.clear();
            contentValues.put("item_add_book_count", addedBookCount);
            db.update("book_shelf", contentValues, "member_id =? AND type =? AND id =?",
                    new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id), String.valueOf(2), String.valueOf(seriesId)});
        }

        return hasMissingBooks(db, addedIds);
    }

    /**
     * Returns true at the first added id without a book row. An exception during the check is
     * logged and the method returns false.
     */
    private static boolean hasMissingBooks(DbConnection db, ArrayList<String> addedIds) {
        try {
            if (!addedIds.isEmpty()) {
                for (String id : addedIds) {
                    boolean hasLocal = ContentDao.getInstance().hasRecord(db, 1, id);
                    if (!hasLocal) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    /**
     * Upserts one series. When its book links changed, it either requests the series details
     * straight away (isSync) or returns true so the caller can do it. Every other path returns
     * false.
     */
    public boolean saveSeriesWithSync(DbConnection db, Series series, boolean crossApp, boolean isSync) {
        ContentValues values = new ContentValues();
        toSeriesValues(values, series, crossApp);

        // hasRecord checks only the series row, not its books.
        if (hasRecord(db, 2, String.valueOf(series.id))) {
            boolean isLinkChanged = BookSeriesLinkDao.getInstance().syncLinks(db, series.id, series.bookIdsText, crossApp);

            String whereClause = "series_id =?";
            String[] whereArgs = new String[]{String.valueOf(series.id)};

            // The stored update time is read before writing, and the row is overwritten only when
            // the stored time is not newer. Link syncing above runs regardless.
            long updateTime = getUpdateTime(db, 2, series.id);
            if (updateTime <= series.updateTime) {
                db.update("series", values, whereClause, whereArgs);
            }

            if (isLinkChanged) {
                // Without isSync, the method returns true and no detail request is made here.
                if (!isSync) return true;
                BookDetailWorker.requestDetail(series.id, series.identifier, series.companyId, series.companyIdentifier, 2, null);
            }
        } else {
            db.insert("series", "series_id", values);
        }
        return false;
    }

    /**
     * Stores a series' web url links and then upserts each web_url row keyed by id, service id and
     * service type. Afterwards it copies each service's title and summary into its service rows.
     */
    public void saveSeriesWebUrls(DbConnection db, Series series, boolean needStat) {
        // Links are saved unless the series reports no books while needStat is set.
        // saveSeriesMembers passes true, so on that path a series without books skips its links.
        if (!series.isBookEmpty() || !needStat) {
            WebUrlSeriesDao.getInstance().saveLinks(db, series.id, series.services, series.appId, series.secondaryStatus);
        }

        // With no services, the method stops after the link step.
        if (series.services == null || series.services.isEmpty()) return;
        int size = series.services.size();
        ContentValues values = new ContentValues();

        for (int i = 0; i < size; i++) {
            ClassroomInfo info = series.services.get(i);
            putWebUrl(values, info);

            String[] whereArgs = new String[]{String.valueOf(info.id), String.valueOf(info.serviceId), String.valueOf(info.serviceType)};
            String whereClause = "id =? AND service_id =? AND service_type =?";

            // countArr[0] is how many rows match the key, and countArr[1] is the first match's
            // read_count, or -1 if none.
            int[] countArr = readCountInfo(db, whereClause, whereArgs);

            if (countArr[0] != 0) {
                // never lower a locally stored read count
                if (values.getAsInteger("read_count").intValue() < countArr[1]) {
                    // For example, stored 120 and incoming 80 drops the column so 120 stays;
                    // incoming 150 is written.
                    values.remove("read_count");
                }
                db.update("web_url", values, whereClause, whereArgs);
            } else {
                db.insert("web_url", "id", values);
            }

            // syncWebUrl clears values, so it must run after the web_url write; the next
            // iteration's putWebUrl refills them anyway.
            syncWebUrl(db, values, info);
        }
    }

    /**
     * Returns [row count, read_count of the first row]. A null cursor gives [0, -1].
     */
    private int[] readCountInfo(DbConnection db, String whereClause, String[] whereArgs) {
        Cursor cursor = db.query("web_url", new String[]{"read_count"}, whereClause, whereArgs, null, null, null);
        int count = 0;
        int readCount = -1;
        if (cursor != null) {
            count = cursor.getCount();
            if (cursor.moveToNext()) {
                readCount = cursor.getInt(cursor.getColumnIndex("read_count"));
            }
        }
        db.closeCursor(cursor);

        return new int[]{count, readCount};
    }

    /**
     * Pushes the web url's title, summary and service type into every member's service row with
     * the same service id and type.
     */
    private void syncWebUrl(DbConnection db, ContentValues values, ClassroomInfo info) {
        putServiceTitle(values, info.title, info.summary, info.serviceType);
        updateService(db, values, info.serviceId, info.serviceType);
    }

    /**
     * Saves one book and always syncs its media afterwards.
     */
    public void saveBook(DbConnection db, DatabaseSession session, BookItem book) {
        saveBookAndSync(db, session, book, true);
    }

    /**
     * Upserts one book. An existing row is overwritten when its stored time is not newer, and
     * BookSync runs only when the incoming time is strictly newer.
     */
    public void saveBookAndSync(DbConnection db, DatabaseSession session, BookItem book, boolean needSync) {
        ContentValues values = new ContentValues();
        toBookValues(values, book);
        if (hasRecord(db, 1, String.valueOf(book.id))) {
            String whereClause = "book_id =?";
            String[] whereArgs = new String[]{String.valueOf(book.id)};

            // For example, stored 100 and incoming 100 updates the row without BookSync; incoming
            // 120 updates and calls BookSync; incoming 90 changes nothing.
            long updateTime = getUpdateTime(db, 1, book.id);
            if (updateTime <= book.updateTime) {
                db.update("book", values, whereClause, whereArgs);
                if (updateTime < book.updateTime) {
                    BookSync.getInstance().updateBook(session, book);
                }
            }
        } else {
            db.insert("book", "book_id", values);
        }
        // Media syncing runs when needSync is set, even if the stored row was newer and left
        // untouched.
        if (needSync) MediaSync.syncBook(session, book);
    }

    /**
     * Upserts a batch of books in two passes. The first pass writes book rows in one database
     * transaction. After MediaSync, the second pass calls BookSync for strictly newer books inside
     * a session transaction.
     */
    public void saveBooks(DbConnection db, DatabaseSession session, ArrayList<BookItem> list) {
        if (list.isEmpty()) return;
        ContentValues values = new ContentValues();
        int size = list.size();
        //query exists book id
        ArrayList<Integer> ids = queryIntColumn(db, "book", "book_id");
        // Update times are read before the writes, so the second pass compares against the times
        // that were stored before this batch.
        SparseArray<Long> updateTimes = loadUpdateTimes(db, 1);
        try {
            db.beginTransaction();
            for (int i = 0; i < size; i++) {
                BookItem b = list.get(i);
                toBookValues(values, b);
                if (ids.contains(b.id)) {
                    //book exists
                    String whereClause = "book_id =?";
                    String[] whereArgs = new String[]{String.valueOf(b.id)};
                    Long updateTime = updateTimes.get(b.id);
                    // Same rule as saveBookAndSync: stored time not newer means overwrite.
                    if (updateTime != null && updateTime <= b.updateTime) {
                        db.update("book", values, whereClause, whereArgs);
                    }
                } else {
                    //book not exists
                    db.insert("book", "book_id", values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Media syncing runs after the book transaction has ended and covers the whole list,
        // including newly inserted books.
        MediaSync.syncBooks(session, list);

        try {
            session.beginTransaction();
            for (int i = 0; i < size; i++) {
                BookItem b = list.get(i);
                toBookValues(values, b);
                if (ids.contains(b.id)) {
                    Long updateTime = updateTimes.get(b.id);
                    // Existing books whose stored time is newer, or equal, are skipped; new books
                    // never reach BookSync in this pass.
                    if (updateTime == null || updateTime > b.updateTime) {
                        continue;
                    }
                    if (updateTime < b.updateTime) {
                        BookSync.getInstance().updateBook(session, b);
                    }
                }
            }

            session.setTransactionSuccessful();
        } finally {
            session.endTransaction();
        }
    }

    /**
     * Replaces the children of one category within one channel. An empty list returns before the
     * delete, so stored children stay.
     */
    public void saveCategoryChildren(DbConnection db, ArrayList<GradeBook> children, int gradeId, int channelId) {
        if (children.isEmpty()) return;
        // The delete is scoped to this parent and channel, so the same child ids under another
        // parent or channel are untouched.
        db.delete("category_child_new", "category_parent_id =? AND category_channel_id =?", new String[]{String.valueOf(gradeId), String.valueOf(channelId)});

        ContentValues values = new ContentValues();
        for (int i = 0; i < children.size(); i++) {
            GradeBook child = children.get(i);
            values.clear();
            values.put("category_child_id", child.id);
            values.put("category_child_app_id", child.appId);
            values.put("category_child_app_identifier", child.appIdentifier);
            values.put("category_child_company_id", child.companyId);
            values.put("category_child_company_identifier", child.companyIdentifier);
            values.put("category_name", child.name);
            values.put("category_book_count", child.bookCount);
            values.put("category_order", child.order);
            values.put("category_open_book_count", child.openBookCount);
            values.put("category_parent_id", gradeId);
            values.put("category_channel_id", channelId);
            db.insert("category_child_new", "category_child_id", values);
        }
    }

    /**
     * Inserts each message as a new row, with no duplicate check, then clears the purchase cache
     * for memberId. The cache is cleared even when the list is empty.
     */
    public void saveMessages(final DbConnection db, ArrayList<UserMessage> messages, final int memberId) {
        if (!messages.isEmpty()) {
            ContentValues values = new ContentValues();
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                UserMessage m = messages.get(i);
                values.clear();
                values.put("member_id", m.memberId);
                values.put("member_type", m.memberType);
                values.put("message_read_status", m.readStatus);
                values.put("message_content", m.content);
                values.put("message_title", m.title);
                values.put("message_id", m.id);
                values.put("message_time", m.time);
                values.put("accessory_type", m.accessoryType);
                values.put("accessory_content", m.accessoryContent);
                values.put("accessory_accessory", m.accessoryAccessory);
                BookStateListener state = m.goods;
                // The goods id column is written only when the message carries goods; otherwise it
                // is left out of the row.
                if (state != null) values.put("message_period_goods_id", state.id);
                db.insert("message", "member_id", values);
            }
        }
        BookPurchaseParser.clearCache(memberId);
    }

    /**
     * Loads one member's messages newest first, resolving each attachment to a local book or
     * series and its goods state.
     */
    public ArrayList<UserMessage> loadMessages(DbConnection db, DatabaseSession session, int memberId, int memberType) {
        ArrayList<UserMessage> messages = new ArrayList<>();
        String[] whereArgs = new String[]{String.valueOf(memberId)};

        // All product ids are read once and reused for every message's product load.
        ArrayList<String> includedIds = BookProductDao.getInstance().loadAllIds(db);
        Cursor cursor = db.query("message", null, "member_id =?", whereArgs, null, null, "message_time DESC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int message_id = cursor.getInt(cursor.getColumnIndex("message_id"));
                int readStatus = cursor.getInt(cursor.getColumnIndex("message_read_status"));
                long time = cursor.getLong(cursor.getColumnIndex("message_time"));
                String content = cursor.getString(cursor.getColumnIndex("message_content"));
                String title = cursor.getString(cursor.getColumnIndex("message_title"));
                int messageAccessoryType = cursor.getInt(cursor.getColumnIndex("accessory_type"));
                String messageAccessoryContent = cursor.getString(cursor.getColumnIndex("accessory_content"));
                String messageAccessoryAccessory = cursor.getString(cursor.getColumnIndex("accessory_accessory"));
                int goodsId = cursor.getInt(cursor.getColumnIndex("message_period_goods_id"));

                BookDetail product = loadProductByType(db, session, messageAccessoryType, messageAccessoryContent, includedIds);
                // Called whether or not a product was found, so product may be null here.
                BookStateListener state = BookPurchaseParser.parseGoods(product, goodsId);
                // messages pointing at a book or series are dropped when the product is not stored locally
                boolean shouldShow = (messageAccessoryType != 1 && messageAccessoryType != 2) || product != null;
                if (shouldShow) {
                    UserMessage message = new UserMessage(message_id, content, title, time, messageAccessoryType, messageAccessoryContent, messageAccessoryAccessory, product, readStatus, memberId, memberType, state);
                    messages.add(message);
                }
            }
        }
        db.closeCursor(cursor);
        return messages;
    }

    /**
     * Counts rows with read status 1 for the member; saveMessageRead marks a message read by
     * setting status 2.
     */
    public int countUnreadMessages(DbConnection db, int memberId) {
        Cursor cursor = db.query("message", new String[]{"message_id"}, "member_id =? AND message_read_status =?", new String[]{String.valueOf(memberId), String.valueOf(1)}, null, null, null);
        int count = cursor != null ? cursor.getCount() : 0;
        db.closeCursor(cursor);
        return count;

    }

    /**
     * Sets read status 2 on the member's message with this id. An unknown id changes nothing.
     */
    public void saveMessageRead(DbConnection db, int id, int memberId) {
        ContentValues values = new ContentValues();
        values.put("message_read_status", 2);
        db.update("message", values, "member_id =? AND message_id =?", new String[]{String.valueOf(memberId), String.valueOf(id)});
    }

    /**
     * Reads a series' book id text and splits it through BookProductDao. With no row, the empty
     * string is passed on.
     */
    public ArrayList<String> loadBookIdsOfSeries(DbConnection db, String id) {
        String strIds = "";
        String[] whereArgs = new String[]{id};
        Cursor cursor = db.query("series", new String[]{"series_book_id"}, "series_id =?", whereArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                strIds = cursor.getString(cursor.getColumnIndex("series_book_id"));
            }
        }
        db.closeCursor(cursor);
        return BookProductDao.getInstance().loadBookIds(strIds);
    }

    /**
     * Mode 1 updates a child category and mode 2 a top-level category; any other mode writes
     * nothing.
     */
    public void updateCategoryOpenCount(DbConnection db, int categoryId, int openBookCount, int mode) {
        ContentValues values = new ContentValues();
        if (mode == 1) {
            values.put("category_open_book_count", openBookCount);
            db.update("category_child_new", values, "category_child_id =?", new String[]{String.valueOf(categoryId)});
        } else if (mode == 2) {
            values.put("category_open_book_count", openBookCount);
            db.update("category_new", values, "category_id =?", new String[]{String.valueOf(categoryId)});
        }
    }

    /**
     * Loads a channel's categories in category_order, each with its children. A channel id of -1
     * returns an empty list without querying.
     */
    public List<BookGroup> loadCategories(DbConnection db, int channelId) {
        List<BookGroup> list = new ArrayList<>();
        if (channelId == -1) {
            return list;
        }
        Cursor cursor = db.query("category_new", null, "category_channel_id =?", new String[]{String.valueOf(channelId)}, null, null, "category_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("category_id"));
                String app_index = cursor.getString(cursor.getColumnIndex("category_app_identifier"));
                int company = cursor.getInt(cursor.getColumnIndex("category_company_id"));
                int app_id = cursor.getInt(cursor.getColumnIndex("category_app_id"));
                String cp_index = cursor.getString(cursor.getColumnIndex("category_company_identifier"));
                int book_count = cursor.getInt(cursor.getColumnIndex("category_book_count"));
                String name = cursor.getString(cursor.getColumnIndex("category_name"));
                int order = cursor.getInt(cursor.getColumnIndex("category_order"));
                int open_book_count = cursor.getInt(cursor.getColumnIndex("category_open_book_count"));
                String coverUrl = cursor.getString(cursor.getColumnIndex("category_cover_url"));

                String coverPad = cursor.getString(cursor.getColumnIndex("category_cover_pad"));
                String coverPhone = cursor.getString(cursor.getColumnIndex("category_cover_phone"));

                ArrayList<GradeBook> children = loadCategoryChildren(db, id, channelId);
                // Categories with no books and no children are skipped. For example, book_count 0
                // with two children is kept, while 0 with none is dropped.
                if (book_count != 0 || !children.isEmpty()) {
                    BookGroup category = new BookGroup(id, app_id, app_index, company, cp_index, name, book_count, children, order, open_book_count, coverUrl, channelId, coverPad, coverPhone);
                    list.add(category);
                }
            }
        }
        db.closeCursor(cursor);
        return list;
    }

    /**
     * 查询二级分类
     */
    private ArrayList<GradeBook> loadCategoryChildren(DbConnection db, int parentId, int channelId) {
        ArrayList<GradeBook> list = new ArrayList<>();
        // Children are filtered by both parent and channel, matching the scope
        // saveCategoryChildren writes with.
        Cursor cursor = db.query("category_child_new", null, "category_parent_id =? AND category_channel_id =?", new String[]{String.valueOf(parentId), String.valueOf(channelId)}, null, null, "category_order");
        GradeBook child;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("category_child_id"));
                int appId = cursor.getInt(cursor.getColumnIndex("category_child_app_id"));
                int companyId = cursor.getInt(cursor.getColumnIndex("category_child_company_id"));
                String cp_index = cursor.getString(cursor.getColumnIndex("category_child_company_identifier"));
                String app_index = cursor.getString(cursor.getColumnIndex("category_child_app_identifier"));
                int order = cursor.getInt(cursor.getColumnIndex("category_order"));
                String name = cursor.getString(cursor.getColumnIndex("category_name"));
                int bookCount = cursor.getInt(cursor.getColumnIndex("category_book_count"));
                int openBookCount = cursor.getInt(cursor.getColumnIndex("category_open_book_count"));

                child = new GradeBook(id,
                        appId,
                        app_index,
                        companyId,
                        cp_index,
                        parentId,
                        name,
                        bookCount,
                        order,
                        openBookCount,
                        channelId);

                list.add(child);
            }
        }
        db.closeCursor(cursor);
        return list;
    }

    /**
     * Deletes every search record of the logged-in user. It does nothing when no user is logged
     * in.
     */
    public void clearSearchRecords(DbConnection db) {
        if (BaseApplication.instance.getCurrentUser() != null) {
            db.delete("search_record", "member_id =?", new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id)});
        }
    }

    /**
     * Replaces the whole keyword table: the " 1=1 " condition deletes all rows, and then each
     * keyword is inserted in list order.
     */
    public void saveSearchKeywords(DbConnection db, ArrayList<String> keywords) {
        ContentValues values = new ContentValues();
        db.delete("search", " 1=1 ", null);
        for (int i = 0; i < keywords.size(); i++) {
            String keyword = keywords.get(i);
            values.clear();
            values.put("search_keyword", keyword);
            db.insert("search", "search_keyword", values);
        }
    }

    /**
     * Returns the stored keywords, or null when the cursor is null.
     */
    public ArrayList<String> loadSearchKeywords(DbConnection db) {
        Cursor cursor = db.query("search", null, null, null, null, null, null);
        ArrayList<String> list;
        if (cursor != null) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("search_keyword")));
            }
        } else {
            list = null;
        }
        db.closeCursor(cursor);
        return list;
    }

    /**
     * Keeps only the 20 most recent search words of the logged-in user and deletes the rest.
     */
    public void trimSearchRecords(DbConnection db) {
        if (BaseApplication.instance.getCurrentUser() != null) {
            String strMemId = String.valueOf(BaseApplication.instance.getCurrentUser().id);
            // The subquery picks the user's 20 newest words, and the outer delete removes that
            // user's rows whose word is not among them.
            String sql = "DELETE FROM search_record WHERE member_id =?  AND search_word NOT IN ( SELECT search_word FROM search_record WHERE member_id =?  ORDER BY search_time DESC LIMIT 20)";
            db.execSql(sql, new String[]{strMemId, strMemId});
        }
    }

    /**
     * Upserts a search word for the logged-in user and stamps it with the current time, so a
     * repeated word moves back to the top instead of adding a row.
     */
    public void saveSearchWord(DbConnection db, String word) {
        if (BaseApplication.instance.getCurrentUser() != null) {
            ContentValues values = new ContentValues();
            values.put("member_id", BaseApplication.instance.getCurrentUser().id);
            values.put("search_word", word);
            values.put("search_time", System.currentTimeMillis());

            String[] whereArgs = new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id), word};
            Cursor cursor = db.query("search_record", new String[]{"member_id"}, "member_id =? AND search_word =?", whereArgs, null, null, null);
            int col = cursor != null ? cursor.getCount() : 0;
            db.closeCursor(cursor);

            if (col == 0) {
                db.insert("search_record", "member_id", values);
            } else {
                db.update("search_record", values, "member_id =? AND search_word =?", whereArgs);
            }
        }
    }

    /**
     * Returns the user's 20 newest search words, or null when no user is logged in or the cursor
     * is null. It trims the stored records afterwards.
     */
    public ArrayList<String> loadRecentSearches(DbConnection db) {
        ArrayList<String> list = null;
        if (BaseApplication.instance.getCurrentUser() != null) {
            String sql = "SELECT search_word FROM search_record WHERE member_id =? ORDER BY search_time DESC  LIMIT 20";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(BaseApplication.instance.getCurrentUser().id)});
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndex("search_word")));
                }
            }
            db.closeCursor(cursor);
        }
        // Trimming runs after the read, so this call still saw the rows that are about to be
        // deleted.
        trimSearchRecords(db);
        return list;
    }

    /**
     * Returns true when the logged-in user has a praise row for this service id and type. With no
     * user, it returns false.
     */
    public boolean hasNewsPraise(DbConnection db, int serviceId, int type) {
        boolean result = false;
        if (BaseApplication.instance.getCurrentUser() != null) {
            String whereClause = "service_id =? AND service_type =? AND user_id =?";
            String[] whereArgs = new String[]{String.valueOf(serviceId), String.valueOf(type), String.valueOf(BaseApplication.instance.getCurrentUser().id)};
            Cursor cursor = db.query("news_praise", null,
                    whereClause, whereArgs,
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() != 0) result = true;
            }
            db.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Records the logged-in user's praise for a service and raises the stored up_count to upCount.
     */
    public void saveNewsPraise(DbConnection db, int serviceId, int type, int upCount) {
        if (BaseApplication.instance.getCurrentUser() != null) {
            String strServId = String.valueOf(serviceId);
            String strType = String.valueOf(type);
            String strUserId = String.valueOf(BaseApplication.instance.getCurrentUser().id);

            // Deleting before inserting leaves exactly one praise row per user, service and type.
            db.delete("news_praise",
                    "service_id =? AND service_type =? AND user_id =?"
                    , new String[]{strServId, strType, strUserId});

            ContentValues values = new ContentValues();
            values.put("service_id", strServId);
            values.put("service_type", strType);
            values.put("user_id", strUserId);
            db.insert("news_praise", "service_id", values);

            values.clear();
            values.put("up_count", upCount);
            // The up_count <? condition only raises the count. For example, stored 5 with upCount
            // 7 becomes 7, while stored 9 stays 9.
            db.update("web_url",
                    values,
                    "service_id =? AND service_type =? AND up_count <?"
                    , new String[]{strServId, strType, String.valueOf(upCount)});
        }
    }

    /**
     * Reads update_time from the book table for book types and from the series table otherwise. It
     * returns 0 when no row exists, and the last row wins if several match.
     */
    private long getUpdateTime(DbConnection db, int valueType, int id) {
        String tbName = BookSetUtils.isBookType(valueType) ? "book" : "series";
        String whereClause = BookSetUtils.isBookType(valueType) ? "book_id =?" : "series_id =?";

        Cursor cursor = db.query(tbName, new String[]{"update_time"}, whereClause, new String[]{String.valueOf(id)}, null, null, null);
        long updateTime = 0L;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
            }
        }
        db.closeCursor(cursor);
        return updateTime;
    }

    /**
     * Builds an id-to-update_time map for the whole book or series table, so batch saves can check
     * each item without one query per item.
     */
    private SparseArray<Long> loadUpdateTimes(DbConnection db, int valueType) {
        SparseArray<Long> updateTimes = new SparseArray<>();
        String tbName = BookSetUtils.isBookType(valueType) ? "book" : "series";
        String idColumn;
        if (BookSetUtils.isBookType(valueType)) {
            idColumn = "book_id";
        } else {
            idColumn = "series_id";
        }
        Cursor cursor = db.query(tbName, new String[]{"update_time", idColumn}, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                updateTimes.put(cursor.getInt(cursor.getColumnIndex(idColumn)), updateTime);
            }
        }
        db.closeCursor(cursor);
        return updateTimes;
    }

    /**
     * Builds a ClassroomInfo from a row of the web url join. Each row runs one extra praise query
     * for the current user.
     */
    private ClassroomInfo webUrlFromCursor(DbConnection db, Cursor cursor) {
        // web_order comes from the link table selected in loadWebUrls, not from web_url itself.
        int webOrder = cursor.getInt(cursor.getColumnIndex("web_order"));

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int seriesId = cursor.getInt(cursor.getColumnIndex("series_id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String summary = cursor.getString(cursor.getColumnIndex("summary"));
        int serviceType = cursor.getInt(cursor.getColumnIndex("service_type"));
        int serviceId = cursor.getInt(cursor.getColumnIndex("service_id"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int itemType = cursor.getInt(cursor.getColumnIndex("item_type"));
        int extend = cursor.getInt(cursor.getColumnIndex("extend"));
        int upCount = cursor.getInt(cursor.getColumnIndex("up_count"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String webFrom = cursor.getString(cursor.getColumnIndex("web_from"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        boolean isPraised = hasNewsPraise(db, serviceId, serviceType);
        long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
        String startTimeStr = cursor.getString(cursor.getColumnIndex("start_time_str"));
        String endTimeStr = cursor.getString(cursor.getColumnIndex("end_time_str"));
        int showTitle = cursor.getInt(cursor.getColumnIndex("show_title"));
        int showPraise = cursor.getInt(cursor.getColumnIndex("show_praise"));
        int showComment = cursor.getInt(cursor.getColumnIndex("show_comment"));
        int showShare = cursor.getInt(cursor.getColumnIndex("show_share"));
        int imagePosition = cursor.getInt(cursor.getColumnIndex("image_position"));
        int commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
        int shareCount = cursor.getInt(cursor.getColumnIndex("share_count"));
        String journalImgUrl = cursor.getString(cursor.getColumnIndex("journal_img_url"));

        long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
        String bgmUrl = cursor.getString(cursor.getColumnIndex("bgm_url"));
        String bgmName = cursor.getString(cursor.getColumnIndex("bgm_name"));
        String bgmTime = cursor.getString(cursor.getColumnIndex("bgm_time"));
        int showRead = cursor.getInt(cursor.getColumnIndex("show_read"));
        int showTime = cursor.getInt(cursor.getColumnIndex("show_time"));
        int showSource = cursor.getInt(cursor.getColumnIndex("show_source"));
        int readCount = cursor.getInt(cursor.getColumnIndex("read_count"));

        ClassroomInfo info = new ClassroomInfo(id,
                seriesId,
                title,
                summary,
                webOrder,
                serviceType,
                serviceId,
                type,
                itemType,
                extend,
                url,
                imageUrl,
                isPraised,
                webFrom,
                upCount,
                startTime,
                startTimeStr,
                endTime,
                endTimeStr,
                showTitle,
                showPraise,
                showComment,
                showShare,
                imagePosition,
                commentCount,
                shareCount,
                journalImgUrl,
                createTime,
                bookId,
                bgmUrl,
                bgmName,
                bgmTime, showRead, showTime, showSource, readCount);
        return info;
    }

    /**
     * Returns true when at least one row has this value in idColumn. A null cursor counts as none.
     */
    private boolean existsRow(DbConnection db, String tbName, String idColumn, String id) {
        String whereClause = idColumn + " =?";
        String[] whereArgs = new String[]{id};
        String[] columns = new String[]{idColumn};
        Cursor cursor = db.query(tbName, columns, whereClause, whereArgs, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        db.closeCursor(cursor);
        return count != 0;
    }

    /**
     * Reads one integer column from every row of a table. Callers pass a DbConnection here, so
     * DbConnection is a kind of ReadDatabase.
     */
    public static ArrayList<Integer> queryIntColumn(ReadDatabase db, String tbName, String column) {
        ArrayList<Integer> list = new ArrayList<>();
        Cursor cursor = db.query(tbName, new String[]{column}, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursor.getInt(cursor.getColumnIndex(column)));
            }
        }

        db.closeCursor(cursor);
        return list;
    }

    /**
     * Clears and refills values with every channel column and returns the same object; unlike the
     * book and series mappers, no field is skipped.
     */
    public ContentValues toChannelValues(ContentValues values, Channel entity) {
        values.clear();
        values.put("channel_id", entity.id);
        values.put("channel_app_id", entity.appId);
        values.put("channel_app_identifier", entity.appIdentifier);
        values.put("channel_company", entity.company);
        values.put("channel_company_identifier", entity.companyIdentifier);
        values.put("channel_name", entity.name);
        values.put("channel_show_type", entity.showType);
        values.put("channel_show_in_client", entity.showInClient);
        values.put("channel_type", entity.type);
        values.put("channel_order", entity.order);
        values.put("channel_series_id", entity.seriesIds);
        values.put("channel_location", entity.location);
        values.put("channel_identifier", entity.identifier);
        values.put("channel_page_line_count", entity.pageLineCount);
        values.put("channel_top_split_phone", entity.topSplitPhone);
        values.put("channel_top_split_pad", entity.topSplitPad);
        values.put("channel_top_split_pad_land", entity.topSplitPadLand);
        values.put("channel_second_name", entity.secondName);
        values.put("channel_inside_split_phone", entity.insideSplitPhone);
        values.put("channel_inside_split_pad", entity.insideSplitPad);
        values.put("channel_inside_split_pad_land", entity.insideSplitPadLand);
        values.put("view_count", entity.viewCount);
        values.put("view_count_status", entity.viewCountStatus);
        values.put("channel_show_style", entity.showStyle);
        values.put("in_page", entity.inPage);
        values.put("top_split", entity.topSplit);
        values.put("model_pc", entity.modelPc);
        values.put("model_phone", entity.modelPhone);
        values.put("color_phone", entity.colorPhone);
        values.put("logo_phone", entity.logoPhone);
        values.put("picture_position", entity.picturePosition);
        values.put("channel_org_id", entity.orgId);
        values.put("channel_bg_img", entity.bgImg);
        values.put("channel_logo", entity.logo);
        return values;
    }

    /**
     * Files a product's identifier and company identifier under its id, in the book maps or the
     * series maps by type. Any other type is not filed at all.
     */
    private void putDetailRequest(HashMap<String, String> bookIdentifiers, HashMap<String, String> bookCompanyIdentifiers,
            HashMap<String, String> seriesIdentifiers, HashMap<String, String> seriesCompanyIdentifiers, ProductInfo info) {
        if (BookSetUtils.isBookType(info.type)) {
            bookIdentifiers.put(String.valueOf(info.id), String.valueOf(info.identifier));
            bookCompanyIdentifiers.put(String.valueOf(info.id), String.valueOf(info.companyIdentifier));
        } else if (BookSetUtils.isSeriesType(info.type)) {
            seriesIdentifiers.put(String.valueOf(info.id), String.valueOf(info.identifier));
            seriesCompanyIdentifiers.put(String.valueOf(info.id), String.valueOf(info.companyIdentifier));
        }
    }

    /**
     * Refreshes name, cover and author for locally stored products. Products not found locally are
     * placed into the caller's four maps for a detail request. Removed products are skipped.
     */
    public void updateProductInfos(DbConnection db, HashMap<String, String> bookIdentifiers, HashMap<String, String> bookCompanyIdentifiers,
            HashMap<String, String> seriesIdentifiers, HashMap<String, String> seriesCompanyIdentifiers, ArrayList<ProductInfo> infos) {
        ContentValues values = new ContentValues();
        for (ProductInfo info : infos) {
            if (!info.isRemoved()) {
                // products missing locally are collected for a detail request instead
                if (!hasProductRecords(db, info.type, String.valueOf(info.id), true)) {
                    putDetailRequest(bookIdentifiers, bookCompanyIdentifiers, seriesIdentifiers, seriesCompanyIdentifiers, info);
                    continue;
                }
                values.clear();
                String tbName;
                String whereClause;
                // Book types update name, cover and author. Every other type updates the series
                // table and writes series_thumb only when the cover is non-empty.
                if (BookSetUtils.isBookType(info.type)) {
                    values.put("book_id", info.id);
                    values.put("book_name", info.name);
                    values.put("book_cover", info.cover);
                    values.put("book_author", info.author);
                    tbName = "book";
                    whereClause = "book_id =?";
                } else {
                    values.put("series_name", info.name);
                    if (!TextUtils.isEmpty(info.cover)) {
                        values.put("series_thumb", info.cover);
                    }
                    tbName = "series";
                    whereClause = "series_id =?";
                }
                db.update(tbName, values, whereClause, new String[]{String.valueOf(info.id)});
            }
        }
    }

    /**
     * Loads a book with stats and read record, checking purchase against every stored product id.
     */
    public BookItem loadBookWithStat(DbConnection db, DatabaseSession session, int bookId) {
        BookItem book = loadBook(db, session, bookId, false, BookProductDao.getInstance().loadAllIds(db), true, true);
        if (book != null) {
            // Free or locked books are refreshed after loading; a null book is returned as is.
            if (book.isFree() || book.isLocked()) {
                book.refresh();
            }
        }
        return book;
    }
}
