package com.bravano.vvportal.parser;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Pair;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.growth.BabyGrowthRecord;
import com.bravano.vvportal.bean.BaseInfoBean;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.dialog.BroadcastHelper;
import com.bravano.vvportal.database.cache.BookInsertDao;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.dao.ClassroomDao;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.dao.GrowthRecordDao;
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
import com.bravano.vvportal.logs.LogHelper;
import com.bravano.vvportal.microlib.cache.dao.MicroLibItemDao;
import com.bravano.vvportal.microlib.cache.dao.MicroLibKindDao;
import com.bravano.vvportal.microlib.cache.dao.MicroLibLoadDao;
import com.bravano.vvportal.microlib.event.MicroLibKindEvent;
import com.bravano.vvportal.microlib.model.ExtendField;
import com.bravano.vvportal.microlib.model.MicroBookItem;
import com.bravano.vvportal.microlib.model.MicroLibKindGroup;
import com.bravano.vvportal.microlib.model.SearchResultItem;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.Chapter;
import com.bravano.vvportal.model.ChapterBook;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.GradeBook;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ServiceRecord;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;
import com.bravano.vvportal.multimedia.util.MediaLayoutHelper;
import com.bravano.vvportal.preference.AppPrefs;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseParser {

    public static ArrayList<String> parseKeywords(DbConnection db, String data) throws JSONException {
        JSONObject json = parseJson(data);

        int status = checkStatus(json, db);

        ArrayList<String> keywords = new ArrayList<>();

        if (status == 1) {
            ClassroomDao.getInstance().markUpdated(db, 6);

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

    private static List<MediaItem> parseLessons(int catId, int catRefType, JSONObject bodyJo, ArrayList<MediaLayoutInfo> containerList) {
        List<MediaItem> data = parseFolderTree(bodyJo.optJSONArray("lesson"), catId, containerList);
        MediaItem.sortItems(data, catRefType, false);
        MediaLayoutHelper.arrange(containerList);
        return data;
    }

    private static List<MediaItem> parseColumns(int catId, int catRefType, JSONObject bodyJo, List<MediaItem> curItems) throws JSONException {
        if (curItems != null && !curItems.isEmpty()) {
            MediaItem.sortItems(curItems, catRefType, false);
            return curItems;
        }

        return parseLessonList(bodyJo.optJSONArray("column"), catId, catRefType);
    }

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
                        result.add(new FavBookIds(type, jo.optInt("lib_id"), jo.optInt("group_id"), jo.optInt("item_id"), jo.optInt("collect_id"), BaseApplication.instance.getUser().userId, jo.optLong("time")));
                    }
                }
            }
        }

        return result;
    }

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

    private static List<MediaItem> parseLessonList(JSONArray ja, int catId, int catRefType) throws JSONException {
        ArrayList<MediaItem> result = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        if (ja != null) {
            int len = ja.length();

            JSONObject jo;
            for (int i = 0; i < len; i++) {
                jo = ja.getJSONObject(i);
                parseLesson(catId, result, jo, parseItemId(jo), calendar, -1, -1, -1);
            }
        }

        MediaItem.sortItems(result, catRefType, false);

        return result;
    }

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
            dao.batchInsert(groupId, sha1, items);
        } else {
            dao.insert(groupId, sha1, items);
        }

        return items;
    }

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
                            itemId = -1;
                        }

                        // lesson
                        else {
                            itemId = parseItemId(jo);
                            currentId = parentId;
                            displayType = 2;
                        }

                        //file
                        MediaItem item = null;
                        if (curType.equals("file")) {
                            //item
                            albumPosition++;
                            item = parseLesson(type, items, jo, itemId, calendar, albumPosition, albumPosition, currentId);

                            if (item == null) {
                                //if item is null, skip it
                                albumPosition--;
                                continue;
                            }
                        }

                        //layoutItem
                        MediaLayoutInfo layoutItem = new MediaLayoutInfo(type, parentId, currentId, categoryName, levelNum, categoryPosition, displayType, itemId, albumPosition, item, "");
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

    private static List<BookGroup> parseSubCategories(JSONObject bodyJo, int curId, int refType, String type, int lvl1Id, String lvl1Name) throws JSONException {
        ArrayList<BookGroup> subCategories = new ArrayList<>();

        if (bodyJo != null) {
            fillBookGroups(bodyJo, subCategories, curId, refType, type, lvl1Id, lvl1Name);
            AppPrefs.resetCategoryType(2);
        }

        return subCategories;
    }

    static JSONObject parseJson(String data) {
        return parseJsonAndSync(data, true);
    }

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

    private static void applyBookStatus(int type, String id, ArrayList<Chapter> chapterList, HashMap<String, Integer> localBookMap, int status) {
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

            if (position < 0 || position >= chapterList.size()) {
                return;
            }

            Chapter chapter = chapterList.get(position);
            ChapterBook book = chapter.book;

            if (book != null) {
                BookStateListener bookStateListener = chapter.stateListener;

                if (bookStateListener != null) {
                    bookStateListener.state = 2;

                    if (BookSetUtils.isDownloadType(book.type) && status == 2) {
                        chapter.book.setReady(true);
                    } else if (BookSetUtils.isSyncType(chapter.book.type)) {
                        BookStateUpdater.update(chapter.book, chapter.stateListener);
                    }
                }
            }
        }
    }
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
                            String[] lessonFiles = lessonFilesStr.split(",");

                            for (String lessonId : lessonFiles) {
                                categoryPosition++;
                                albumPosition++;

                                //item
                                if (detailsJo != null) {
                                    JSONObject lesson = detailsJo.optJSONObject(lessonId);

                                    if (lesson != null) {
                                        int itemId = parseItemId(lesson);

                                        MediaItem item = parseLessonDetail(catId, items, lesson, itemId, calendar, albumPosition, categoryCount, true,
                                                false, sha1, categoryId, categoryCover);

                                        if (item == null) {
                                            categoryPosition--;
                                            albumPosition--;
                                            continue;
                                        }

                                        int musicLevel;
                                        int musicParentId;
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
                            MediaLayoutInfo item = new MediaLayoutInfo(catId, pid, categoryId, categoryName, levelNum, categoryPosition, 1, -1, albumPosition, null, false, categoryType, categoryCover);

                            curLayout.add(item);
                        }
                    }
                }
            }
        }
    }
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
                        item.sortOrder = 9999;
                    }
                }
            }
        }
    }

    private static void applyServerTime(long realTime) {
        ServerTimeOffsetDao dao = DatabaseDictMain.getInstance(BaseApplication.instance).serverTimeOffsetDao();
        ServerTimeOffset offset = new ServerTimeOffset(realTime * 1000, System.currentTimeMillis());
        dao.insert(offset);
        BaseApplication.instance.serverTimeOffset = offset;
    }

    private static void handleAccessError(BaseInfoBean infoBean) {
        handleAccessState(infoBean, false, null);
    }

    private static void handleAccessState(BaseInfoBean infoBean, boolean syncServer, DbConnection db) {
        if (syncServer && infoBean.beenKick()) {
            handleKick(db);
        } else if (infoBean.bookInvalid()) {
            BroadcastHelper.send(new Intent("book_invalid"));
        }
    }

    private static void handleKick(DbConnection db) {
        try {
            clearUserCache(db);
        } catch (Exception e) {
            LogHelper.logException(e);
            saveDefaultRecord(null);
        }
        BroadcastHelper.sendKickBroadcast();
    }

    private static void saveBookRecord(DbConnection db, int businessId, int catId, long time, ClassroomInfo classroomInfo) {
        int recordState = classroomInfo.recordState;

        if (recordState != -1 && recordState != 6) {
            ContentValues cv = new ContentValues();
            ContentDao dao = ContentDao.getInstance();

            ServiceRecord sr = new ServiceRecord(classroomInfo.ownerId, businessId, classroomInfo.itemId, time, classroomInfo.itemType, classroomInfo.extraInfo, catId, classroomInfo.recordState);
            dao.saveServiceRecord(db, businessId, cv, sr);

            if (catId == -1) {
                BaseApplication.instance.recordChanged = true;
            }
        }

        ContentDao dao = ContentDao.getInstance();
        dao.saveWebUrl(db, classroomInfo);
    }

    private static void saveUserRecord(DbConnection db, int catId, int bookId, String readFrom, String groupName, String bookSha1, String itemSha1, String cacheSha1) {
        ClassroomDao.getInstance().saveRecord(db, catId, groupName, bookId, readFrom, bookSha1, itemSha1, cacheSha1);
    }

}
