package com.bravano.vvportal.parser;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.Pair;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.dialog.BroadcastHelper;
import com.bravano.vvportal.course.bean.CourseTemplate;
import com.bravano.vvportal.course.bean.entity.LessonStar;
import com.bravano.vvportal.course.event.CourseDetailLoadedEvent;
import com.bravano.vvportal.database.ADDatabase;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao.AdPositionDao;
import com.bravano.vvportal.database.dao.book.BookCleanupDao;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.entity.AdEntity;
import com.bravano.vvportal.database.entity.AdPositionEntity;
import com.bravano.vvportal.database.entity.AdTactics;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.loader.DetailDataLoader;
import com.bravano.vvportal.event.CourseRefreshEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.bean.MicroLibContent;
import com.bravano.vvportal.microlib.bean.SearchResultItem;
import com.bravano.vvportal.microlib.cache.manager.MicroLibCacheManager;
import com.bravano.vvportal.microlib.event.MicroLibEvent;
import com.bravano.vvportal.microlib.event.MicroLibItem;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookShelfItem;
import com.bravano.vvportal.model.Chapter;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.multimedia.player.MediaExam;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.purchase.BookPurchaseParser;
import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseParser {

    @SuppressLint("CheckResult")
    public static void loadMicroLibDetail(String jsonStr, final SearchResultItem item, final int currentGroupId, final int targetGroupId, final String keyword) {
        Completable.create(e -> {
            DbConnection conn = BookDbManager.getInstance().openDatabase();
            try {
                JSONObject json = parseJson(jsonStr);
                int code = checkStatus(json, conn);

                if (code == 1) {
                    JSONArray itemContents = json.optJSONArray("item_contents");
                    List<MicroLibContent> contents = parseExtendFields(item.type, itemContents);
                    MicroLibEvent event = new MicroLibEvent(true, code);
                    item.contents = contents;
                    event.item = item;

                    item.cached = MicroLibCacheManager.getInstance().saveItems(item.groupId, item.type, currentGroupId, targetGroupId, keyword) ? 1 : 0;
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

    private static void syncPendingBooks(final ArrayList<Chapter> chapters,
                                         boolean buy, final StringBuilder sb,
                                         final HashMap<String, Integer> buyMap,
                                         HashMap<String, String> bookInfo, HashMap<String, String> bookIds,
                                         HashMap<String, String> seriesInfo, HashMap<String, String> seriesIds) throws JSONException {
        if (!seriesInfo.isEmpty() && !seriesIds.isEmpty()) {
            DetailDataLoader.sendAsyncRequest(seriesInfo, seriesIds);
        }

        if (!bookInfo.isEmpty() && !bookIds.isEmpty()) {
            DetailDataLoader.sendAsyncRequestWithLogin(bookInfo, bookIds);
        }

        if (buy) {
            BroadcastHelper.notifyPending();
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
                            int result = parseBuyResult(conn, response, null, false, chapters, buyMap, headers);

                            if (result == -11111) {
                                BookPurchaseParser.handleUnauthorized(BaseApplication.instance.getUserInfo().memberId);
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
        if (attachmentList.isEmpty()) {
            return;
        }

        AppInfoBean.Attachment single = attachmentList.get(0);
        downloadAttachment(single);

        BaseApplication.instance.executor.execute(() -> {
            int size = attachmentList.size();

            for (int i = 1; i < size; i++) {
                AppInfoBean.Attachment attachment = attachmentList.get(i);
                downloadAttachment(attachment);
            }
        });
    }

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
        adPositionDao.clearAds(infoType, infoItemId);
        adPositionDao.insertAll(positions);

        AdTactics adTactics = new AdTactics(skipStatus, infoType, infoItemId);

        db.adTacticsDao().insert(adTactics);
    }

    private static void applySeriesBuyStatus(JSONObject json, BookDetail detail) {
        int status = json.optInt("is_exist_buy_series");

        if (detail != null &&
                BookSetUtils.isSeriesBought(detail.series)
                && status == 2
        ) {
            detail.setSeriesBought(true);
        }
    }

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
    private static void appendBookId(boolean buy, StringBuilder sb, HashMap<String, Integer> buyMap, boolean bought, int buyResult, Chapter chapter) {
        if (buy && !bought) {
            sb.append(chapter.bookId).append(",");

            buyMap.put(chapter.bookId, buyResult);
        }
    }

    private static boolean canAccess(int itemCount, BookDetail detail) {
        return !Chapter.isValidType(itemCount) || detail != null;
    }

    private static boolean isFlaggedOrPresent(boolean iapDomain, BookDetail detail) {
        boolean visible = iapDomain;

        if (!visible) {
            visible = (detail != null);
        }

        return visible;
    }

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
        int color = Color.WHITE;
        try {
            color = Color.parseColor(bean.customUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * 优先取id，没有时取lesson_id
     */
    private static int parseLessonId(JSONObject json) {
        int id = json.optInt("id", -1);
        return id == -1 ? json.optInt("lesson_id") : id;
    }

    public static BookShelfItem parseSeriesResult(DbConnection conn, DatabaseSession session, String jsonStr, boolean hasLogin) {
        BookShelfItem result = null;
        JSONObject json = parseJson(jsonStr);
        int responseStatus = checkStatus(conn, json, hasLogin);

        if (responseStatus == 1) {
            JSONObject seriesJson = json.optJSONObject("series");

            if (seriesJson != null) {
                BookDbManager.getInstance().openDatabase();
                try {
                    Series series = parseSeries(conn, session, seriesJson);
                    JSONArray bookArray = json.optJSONArray("book");
                    ArrayList<ClassroomInfo> books;

                    if (BookSetUtils.isWebSeries(series.type)) {
                        JSONArray webArray = json.optJSONArray("web");
                        books = webArray != null ? parseBookList(conn, webArray) : parseBookList(conn, bookArray);
                    } else {
                        books = new ArrayList<>();
                    }

                    series.books = books;
                    series.items = parseItems(conn, session, bookArray);
                    fillSeriesInfo(series);

                    result = new BookShelfItem(series, 0, series.totalCount, responseStatus);

                    if (hasLogin) {
                        BroadcastHelper.notifyBookRecord();
                    }

                    BookProductDao.getInstance().saveSeriesProduct(conn, series.id, series);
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

            boolean newsPraised = ContentDao.getInstance().isNewsPraised(conn, serviceId, serviceType);
            String title = jsonObject.optString("cmn_title");
            String desc = jsonObject.optString("cmn_describe");
            String source = jsonObject.optString("cmn_source");
            int accessoryStyle = jsonObject.optInt("cmn_cover_style");
            String cmnCover = jsonObject.optString("cmn_news_cover");
            String cmnDailyCover = jsonObject.optString("cmn_daily_cover");
            int titleShowInClient = jsonObject.optInt("cmn_title_show_in_client");
            long cnmCreateTime = jsonObject.optLong("create_time", -1);

            int subItemId = -10086;
            int itemId = -10086;
            int position = -10086;

            int newsType;
            String url;
            long startTime;
            long endTime = 0;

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

    private static ClassroomInfo parseWebItem(DbConnection conn, JSONObject webJSON) {
        int id = webJSON.optInt("id");
        int seriesId = webJSON.optInt("series_id");
        int position = webJSON.optInt("web_order");
        int serviceType = webJSON.optInt("web_service_type");
        int serviceId = webJSON.optInt("web_service_id");
        int accessoryStyle = webJSON.optInt("web_style");
        int webExpandStatus = webJSON.optInt("web_expand_status");

        boolean newsPraised = ContentDao.getInstance().isNewsPraised(conn, serviceId, serviceType);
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
                        ArrayList<MediaExam> exams = new ArrayList<>();
                        List<List<MediaItem>> lessonLists = parseLessons(session, courseId, lesson, examInfo, viewUrl, exams);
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

                        saveCourseDetail(session, courseId, exams, mediaItems, templates, lessonLists.get(1));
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

    public static String parseShareUrl(DbConnection conn, String jsonStr) {
        JSONObject json = parseJson(jsonStr);
        return checkStatus(json, conn) == 1 ? json.optString("share_url") : null;
    }

    private static String identityString(String jsonStr) {
        return jsonStr;
    }

    public static String buildRequestUrl(String jsonStr, Map<String, String> headers) throws IOException {
        return decryptResponse(headers, jsonStr);
    }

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

}
