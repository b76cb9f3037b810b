/*
 * Reads and rewrites one site's cached channel list, stored in the "channel" table and filtered by
 * channel location and app id. Reads go from getChannels through queryChannels to readChannels,
 * which loads each row's page books, tags, style and covers from the sibling caches and reorders
 * type-99 and type-97 channels. Writes go from saveChannels to replaceChannels, which deletes the
 * location/app slice and then refills the channel, cover, resource, page and tag tables. Both
 * public entry points open a session with a key built from the site id and search password, and
 * close it in finally.
 */
package com.bravano.vvportal.microlib.cache;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.bravano.vvportal.microlib.bean.MicroSeriesItem;
import com.bravano.vvportal.microlib.cache.channel.ChannelTagCache;
import com.bravano.vvportal.microlib.cache.channel.ChannelPageCache;
import com.bravano.vvportal.microlib.cache.channel.ChannelResourceCache;
import com.bravano.vvportal.model.ChannelStyle;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Series;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class ChannelDao {
    /**
     * volatile so that the double-checked lock in getInstance cannot hand another thread a partly
     * built instance.
     */
    private volatile static ChannelDao instance = null;

    private ChannelDao() {

    }

    /**
     * The outer check skips the class lock once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static ChannelDao getInstance() {
        if (instance == null) {
            synchronized (ChannelDao.class) {
                if (instance == null) {
                    instance = new ChannelDao();
                }
            }
        }
        return instance;
    }


    /**
     * Covers come back ordered by cover_order, which saveChannelCovers writes as list indexes, so
     * the saved list order is kept. A null cursor gives an empty list.
     */
    private ArrayList<String> loadChannelCovers(Database db, int channelID) {
        ArrayList<String> covers = new ArrayList<>();
        Cursor c = db.query("channel_cover", new String[]{"series_channel_cover"}, "channel_id =?", new String[]{String.valueOf(channelID)}, null, null, "cover_order");
        if (c != null) {
            while (c.moveToNext()) {
                String cover = c.getString(c.getColumnIndex("series_channel_cover"));
                covers.add(cover);
            }
        }
        db.close(c);
        return covers;
    }

    /**
     * Rows come back ordered by channel_order before readChannels moves type-99 rows. A null
     * cursor gives an empty list, never null.
     */
    private List<Channel> queryChannels(Database db, int channelLocation, int appID, String search, boolean onlyOne) {
        String mselection ="channel_location =? AND channel_app_id =?";
        String[] mselectargs ={String.valueOf(channelLocation), String.valueOf(appID)};
        Cursor c = db.query("channel", null, mselection, mselectargs, null, null, "channel_order");
        List<Channel> channels = null;
        if (c != null) {
            channels = readChannels(db, c, search, onlyOne);
        }
        db.close(c);
        return channels != null ? channels : new ArrayList<>();
    }

    /**
     * Each row triggers further queries on the same db while the cursor is still open, so db must
     * stay open until the loop ends.
     */
    private List<Channel> readChannels(Database db, Cursor c, String search, boolean onlyOne) {
        List<Channel> results = new ArrayList<>();
        Channel topChannel = null;
        while (c.moveToNext()) {
            int channelID = c.getInt(c.getColumnIndex("channel_id"));
            String name = c.getString(c.getColumnIndex("channel_name"));
            int type = c.getInt(c.getColumnIndex("channel_type"));
            int companyID = c.getInt(c.getColumnIndex("channel_company"));
            int appID = c.getInt(c.getColumnIndex("channel_app_id"));
            String appIdentifier = c.getString(c.getColumnIndex("channel_app_identifier"));
            String companyIdentifier = c.getString(c.getColumnIndex("channel_company_identifier"));
            int channelOrder = c.getInt(c.getColumnIndex("channel_order"));
            String seriesGroupID = c.getString(c.getColumnIndex("channel_series_id"));
            int channelLocation = c.getInt(c.getColumnIndex("channel_location"));
            int channelShowType = c.getInt(c.getColumnIndex("channel_show_type"));
            int categoryInClient = c.getInt(c.getColumnIndex("channel_show_in_client"));
            String channelDataIdentifier = c.getString(c.getColumnIndex("channel_identifier"));
            int channelPageLineCount = c.getInt(c.getColumnIndex("channel_page_line_count"));
            int topSplitPhone = c.getInt(c.getColumnIndex("channel_top_split_phone"));
            int topSplitPad = c.getInt(c.getColumnIndex("channel_top_split_pad"));
            int topSplitPadLand = c.getInt(c.getColumnIndex("channel_top_split_pad_land"));
            String secondName = c.getString(c.getColumnIndex("channel_second_name"));
            int insideSplitPhone = c.getInt(c.getColumnIndex("channel_inside_split_phone"));
            int insideSplitPad = c.getInt(c.getColumnIndex("channel_inside_split_pad"));
            int insideSplitPadLand = c.getInt(c.getColumnIndex("channel_inside_split_pad_land"));
            int viewCount = c.getInt(c.getColumnIndex("view_count"));
            int viewCountStatus = c.getInt(c.getColumnIndex("view_count_status"));
            int showStyle = c.getInt(c.getColumnIndex("channel_show_style"));
            int inPage = c.getInt(c.getColumnIndex("in_page"));
            int topSplit = c.getInt(c.getColumnIndex("top_split"));
            int modelPc = c.getInt(c.getColumnIndex("model_pc"));
            int modelPhone = c.getInt(c.getColumnIndex("model_phone"));
            int colorPhone = c.getInt(c.getColumnIndex("color_phone"));
            String logoPhone = c.getString(c.getColumnIndex("logo_phone"));
            int picturePosition = c.getInt(c.getColumnIndex("picture_position"));
            int orgID = c.getInt(c.getColumnIndex("channel_org_id"));
            String backImg = c.getString(c.getColumnIndex("channel_bg_img"));
            String logoImg = c.getString(c.getColumnIndex("channel_logo"));

            //page book tag
            List<MicroBookItem> channelPageBooks = ChannelPageCache.getInstance().load(db, channelID);
            List<MicroSeriesItem> channelTags = ChannelTagCache.getInstance().load(db, channelID);
            ArrayList<String> channelCovers = loadChannelCovers(db, channelID);

            // The sibling caches may return null, and these checks swap in empty lists so a
            // Channel never holds null page books, tags or covers.
            if (channelPageBooks == null) {
                channelPageBooks = new ArrayList<>();
            }
            if (channelTags == null) {
                channelTags = new ArrayList<>();
            }
            if (channelCovers == null) {
                channelCovers = new ArrayList<>();
            }
            List<Series> channelSeries = new ArrayList<>();
            List<BookGroup> channelBookGroup = new ArrayList<>();

            ChannelStyle category = ChannelResourceCache.getInstance().load(channelID, db);

            Channel channel = new Channel(channelID, companyID, companyIdentifier, appIdentifier, type, name, channelShowType, categoryInClient,
                    channelOrder, seriesGroupID, channelDataIdentifier, channelPageLineCount,
                    topSplitPhone, topSplitPad, topSplitPadLand, insideSplitPhone, insideSplitPad, insideSplitPadLand, secondName, viewCount, viewCountStatus,
                    showStyle, channelSeries, channelBookGroup, inPage, topSplit, modelPc, modelPhone, colorPhone, logoPhone, channelPageBooks, channelTags, appID, channelLocation, channelCovers, category, picturePosition,orgID, backImg, logoImg);

            channel.searchWord = search;
            // Type 99 becomes 9901 when only one channel is wanted and 9902 otherwise. It is
            // inserted at index 0, so with several type-99 rows the last one read ends up first.
            if (channel.type == 99) {
                channel.type = onlyOne ? 9901 : 9902;
                results.add(0, channel);
            } else {
                results.add(channel);
                // Only non-99 rows can become topChannel, and when several have type 97 the last
                // one read wins.
                if (channel.type == 97) {
                    topChannel = channel;
                }
            }
        }

        //只返回第一条频道时 以类型97的频道作为它的上级频道
        if (!results.isEmpty()) {
            Channel firstChannel = results.get(0);
            // With onlyOne, the list is cut to its first element, whose parent becomes the type-97
            // channel or null. A one-element result is left untouched, so its parent is not set
            // here. Example: rows A(type 1), B(99), C(97) give [B as 9901, A, C], which then
            // becomes [B] with parent C.
            if (onlyOne && results.size() != 1) {
                results.clear();
                firstChannel.parent = topChannel;
                results.add(firstChannel);
            }
        }
        return results;
    }

    /**
     * Returns true when at least one row of table has column equal to value. A null cursor gives
     * false.
     */
    public boolean hasRecord(Database sdb, String table, String column, String value) {
        Cursor c;
        String mselection = column + " =?";
        String[] mselectargs = {value};
        c = sdb.query(table, new String[]{column}, mselection, mselectargs, null, null, null);
        boolean has = c != null ? c.getCount() != 0 : false;
        sdb.close(c);
        return has;
    }

    /**
     * Old covers of the channel are deleted first, then each cover is written with its list index
     * as cover_order, so ["x","y"] gets orders 0 and 1. values is cleared for each row, so
     * anything the caller left in it is dropped.
     */
    private void saveChannelCovers(Database db, ContentValues values, int channelID, List<String> covers) {
        db.delete("channel_cover", "channel_id =?", new String[]{String.valueOf(channelID)});
        for (int i = 0;i < covers.size();i++) {
            String cover = covers.get(i);
            values.clear();
            values.put("channel_id", channelID);
            values.put("series_channel_cover", cover);
            values.put("cover_order", i);
            db.replace("channel_cover", "channel_id", values);
        }
    }

    private void saveRelatedResources(Database db, List<Channel> channels) {
        for (Channel channel : channels) {
            if (channel.category != null)
                ChannelResourceCache.getInstance().save(channel.category, db);
        }
    }

    /**
     * Deleting the whole location/app slice first means channels missing from the new list
     * disappear. An empty list just clears the slice. Otherwise channel rows, covers, styles, page
     * books and tags are written in that order, and both passes share one ContentValues.
     */
    private void replaceChannels(Database db, List<Channel> channels, int channelLocation, int appID) {
        db.delete("channel", "channel_location =? AND channel_app_id =?", new String[]{String.valueOf(channelLocation), String.valueOf(appID)});
        if (!channels.isEmpty()) {
            ContentValues values = new ContentValues();
            updateChannels(db, channels, values);
            insertChannels(db, channels, values);
            saveRelatedResources(db, channels);
            ChannelPageCache.getInstance().save(db, channels);
            ChannelTagCache.getInstance().save(db, channels);
        }
    }

    /**
     * For each channel, values is refilled and then that channel's covers are rewritten.
     * setTransactionSuccessful is reached only if every channel completes, and endTransaction runs
     * in finally either way.
     */
    private void insertChannels(Database db, List<Channel> channels, ContentValues values) {
        db.beginTransaction();
        try {
            for (Channel channel : channels) {
                ContentDao.getInstance().toChannelValues(values, channel);
                saveChannelCovers(db, values, channel.id, channel.covers);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every channel row is written with replace inside one transaction. setTransactionSuccessful
     * is reached only when all of them succeed.
     */
    private void updateChannels(Database db, List<Channel> channels, ContentValues values) {
        db.beginTransaction();
        try {
            for (Channel channel : channels) {
                ContentDao.getInstance().toChannelValues(values, channel);
                db.replace("channel", "channel_id", values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads use the fixed app id 1536815751, not one passed in. Any exception is printed and an
     * empty list is returned, so callers cannot tell a failure from having no channels.
     */
    public List<Channel> getChannels(int siteID, String searchPwd, int channelLocation, boolean onlyOne) {
        DbSession session = DbManager.getInstance().get(siteID);
        Database db = session.open(DemoTool.getSearchData(siteID, searchPwd));
        List<Channel> channels = null;
        try {
            channels = queryChannels(db, channelLocation, 1536815751, searchPwd, onlyOne);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            session.close();
        }

        return channels != null ? channels : new ArrayList<>();
    }

    /**
     * Unlike getChannels, this uses the appID argument. Exceptions are printed and swallowed, so
     * callers get no signal that the save failed.
     */
    public void saveChannels(int siteID, String searchPwd, List<Channel> channels, int channelLocation, int appID) {
        DbSession session = DbManager.getInstance().get(siteID);
        Database db = session.open(DemoTool.getSearchData(siteID, searchPwd));
        try {
            replaceChannels(db, channels, channelLocation, appID);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            session.close();
        }
    }


}
