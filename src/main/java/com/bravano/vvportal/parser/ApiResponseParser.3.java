package com.bravano.vvportal.parser;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.course.entity.CourseTemplate;
import com.bravano.vvportal.course.entity.CourseTemplateRef;
import com.bravano.vvportal.course.entity.CourseTemplateStat;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao.CourseTemplateRefDao;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.database.dao.BookProductDao;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.dialog.TextFormatter;
import com.bravano.vvportal.download.helper.DownloadHelper;
import com.bravano.vvportal.event.CourseTemplateEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.bean.MicroSeriesItem;
import com.bravano.vvportal.microlib.bean.MixIntro;
import com.bravano.vvportal.microlib.bean.SearchResultItem;
import com.bravano.vvportal.microlib.cache.ChannelDao;
import com.bravano.vvportal.model.BookCategory;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Chapter;
import com.bravano.vvportal.model.Product;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseParser {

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

    static DownloadQueue parseBookResource(DbConnection connection, DatabaseSession session, int bookId,
            int bookType, boolean needRefresh, JSONObject json, long timestamp, int maxOrder, String coverHost, List<MediaItem> mediaList) throws JSONException {
        String author = json.optString("book_author");
        String coverUrl = json.optString("book_cover_url");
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
                lessons = (List<MediaItem>) parseRelations(session, bookId, course, course.optJSONArray("exam_info"), viewUrl, layouts).get(0);
                maxOrder = findMaxOrder(maxOrder, lessons);
            }
        } else {
            lessons = parseLessons(bookId, bookType, json, layouts);
        }
        DownloadQueue mediaBook = new DownloadQueue(bookId, bookType, bookName, author, cover, "", timestamp, maxOrder, lessons == null ? 0 : lessons.size(), 0L, null, null, 0, 0, null, null);
        saveBookResources(connection, session, bookId, needRefresh, layouts, lessons, mediaBook);
        return BookDao.getInstance().queryMediaBook(session, bookId, bookType, !isCourse, false);
    }


    private static DownloadQueue parseCourseItem(DbConnection connection, DatabaseSession session, BookItem bookItem, JSONObject json) throws JSONException {
        boolean isMultimedia = BookSetUtils.isMultimedia(bookItem.type);
        boolean isColumn = BookSetUtils.isColumn(bookItem.type);
        boolean isCourse = BookSetUtils.isCourse(bookItem.type);
        if (!isMultimedia && !isColumn && !isCourse) {
            return null;
        }
        long storedUpdateTime = BookDao.getInstance().getStoredUpdateTime(session, bookItem.id);
        boolean needRefresh = true;
        if ((storedUpdateTime > 0L ? 0 : 1) == 0 && bookItem.updateTime <= storedUpdateTime) {
            needRefresh = false;
        }
        if (needRefresh) {
            DownloadHelper.getInstance().invalidate(session, bookItem.id);
        }
        return parseBookResource(connection, session, bookItem.id, bookItem.type, needRefresh, json, -1L, bookItem.maxOrder, "", bookItem.lessons);
    }

    private static MediaItem parseLesson(int courseId, List<MediaItem> lessons, JSONObject json, int lessonId, Calendar calendar, int order, int sortOrder, int sectionIndex) {
        return parseLessonDetail(courseId, lessons, json, lessonId, calendar, order, sortOrder, false, false, null, sectionIndex, "");
    }

    private static MediaItem parseLessonDetail(int courseId, List<MediaItem> lessons, JSONObject json, int lessonId, Calendar calendar, int order, int sortOrder,
            boolean fromTemplate, boolean useName, String urlTemplate, int sectionIndex, String tag) {
        String title = TextFormatter.format(lessonName(json));
        String displayName = useName ? json.optString("name") : "";
        int subBookId = json.optInt("sub_book_id", -1);
        String bookIdentifier = json.optString("book_identifier");
        int hasSubtitle = json.optInt("has_subtitle", -1);
        long lessonSize = json.optLong("lesson_size", -1L);
        int playTime = json.optInt("lesson_play_time", -1) * 1000;
        int lessonHeight = json.optInt("lesson_height", -1);
        int lessonWidth = json.optInt("lesson_width", -1);
        int lessonType = json.optInt("lesson_type", -1);
        long createTime = json.optLong("create_time", -1L);
        String lessonIcon = json.optString("lesson_icon");
        if (MediaItem.isTypeFive(lessonType)) {
            return null;
        }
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
        if (fromTemplate && !TextUtils.isEmpty(urlTemplate)) {
            String encodedSubBookId = new String(Base64.encode(String.valueOf(subBookId).getBytes(), 0));
            String encodedLessonKey = new String(Base64.encode((courseId + "_" + lessonId).getBytes(), 0));
            webUrl = urlTemplate.replace("{app_id}", "YOUR_APP_ID")
                    .replace("{b64-sub_book_id}", encodedSubBookId)
                    .replace("{web_service_id}", String.valueOf(webServiceId))
                    .replace("{b64-course_id_lesson_id}", encodedLessonKey)
                    .replace("{ios:1 a:2}", "2");
        }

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
            if (MediaItem.isTypeThree(encryptType)) {
                fileUrl = fileUrls.optString("ts_zip_url");
                lessonSize = fileUrls.optLong("ts_zip_size", -1L);
            } else {
                fileUrl = fileUrls.optString(lessonType == 2 ? "audio_file_url" : "vidio_file_url");
            }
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


    public static f.a.y.b_2 syncCourseTemplates(String responseText, int scopeId, int targetId) {
        return f.a.b_2.a(emitter -> {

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
                    refDao.clear(scopeId, targetId);
                    refDao.insert(refs);
                    org.greenrobot.eventbus.c_2.d().a(new CourseTemplateEvent(templates));
                }
            }
        }).b(f.a.e0.a_2.b()).a(() -> {
            // nothing to do on completion
        }, ErrorLogger::log);
    }

    public static String fetchDecodedResponse(String body, Map<String, String> headers) throws IOException {
        return decryptResponse(headers, body);
    }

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

    public static String decryptResponse(Map<String, String> headers, String body) throws IOException {
        if (body.contains("</div>")) {
            throw new IOException("service e");
        }

        String xNo = headers.get("X-NO");
        String xUid = headers.get("X-UID");
        byte[] decodedEncrypted = Base64.decode(DemoTool.socialEJinx(RequestParams.buildRequestSignature(xNo, headers.get("X-TS"), headers.get("X-APPID"), xUid), body), 0);
        return inflateToString(decodedEncrypted);
    }

    private static String chooseWebTitle(JSONObject json, String fallback) {
        String webTitle = json.optString("web_title");
        return !TextUtils.isEmpty(webTitle) ? webTitle : fallback;
    }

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
        output.close();
        return output.toString();
    }

    public static ArrayList<Chapter> loadAndCache(DbConnection connection, DatabaseSession session, String response, boolean flag, int ownerId, int ownerType) throws JSONException {
        ArrayList<Chapter> chapters = parseMessages(connection, session, response, flag, ownerId, ownerType);
        ContentDao.getInstance().saveCategories(connection, chapters, ownerId);
        return chapters;
    }

    private static ArrayList<BookItem> parseItems(DbConnection connection, DatabaseSession session, JSONArray array) throws JSONException {
        return parseItemList(connection, session, array, true);
    }

    private static ArrayList<Channel> parseChannels(DbConnection connection, DatabaseSession session, JSONArray array, int locationType, int locationId, int libraryId, String libraryIdentifier, int pageIndex) throws JSONException {
        return parseChannelList(connection, session, array, locationType, locationId, false, libraryId, libraryIdentifier, "", pageIndex);
    }

    private static ArrayList<Channel> parseChannelList(DbConnection connection, DatabaseSession session, JSONArray array, int locationType, int locationId, boolean isMicroLib, int libraryId, String libraryIdentifier, String styleKey, int pageIndex) throws JSONException {
        ArrayList<Channel> channels = null;
        if (array != null) {
            int length = array.length();
            channels = new ArrayList<>();
            if (length != 0) {
                for (int index = 0; index < length; index++) {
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
                        List<Series> seriesList = parseSeriesList(connection, session, json.optJSONArray("series"), locationId);
                        int channelInPage = json.optInt("channel_in_page");
                        int topSplit = json.optInt("top_split");
                        int modelPc = json.optInt("model_pc");
                        int modelPhone = json.optInt("model_phone");
                        String colorPhone = json.optString("color_phone");
                        int phoneColor = colorPhone.startsWith("#") ? Color.parseColor(colorPhone) : 0;
                        String logoPhone = json.optString("logo_phone");
                        JSONObject background = json.optJSONObject("background_color_phone");
                        String backgroundColor;
                        int navIconColor;
                        String historyColor;
                        int backgroundType;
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
                        BookCategory bookCategory = new BookCategory(styleKey, colorPhone, logoPhone, navIconColor, backgroundType, backgroundColor, historyColor, channelId, locationId, locationType);
                        List<MicroBookItem> groups = parseMicroLibCategories(json.optJSONArray("group"), libraryId, libraryIdentifier);
                        List<MicroSeriesItem> components = parseComponents(json.optJSONArray("comp"));
                        Channel channel = new Channel(channelId, companyId, companyIdentifier, appIdentifier, channelTypeId, channelName, showType, showInClient, channelOrder, seriesAll, channelIdentifier, showNum, phoneTopSplit, smallPadTopSplit, largePadTopSplit, phoneInsideSplit, smallPadInsideSplit, largePadInsideSplit, secondChannelName, viewCount, viewCountStatus, showStyle, seriesList, subCategories, channelInPage, topSplit, modelPc, modelPhone, phoneColor, logoPhone, groups, components, locationId, locationType, null, bookCategory, picturePosition, pageIndex, bgimg, logo);
                        channels.add(channel);
                    }
                }
            }
            Iterator<Channel> it = channels.iterator();
            while (it.hasNext()) {
                Channel channel = it.next();
                List<String> identifiers = new ArrayList<>();
                if (isMicroLib) {
                    for (MicroBookItem microBookItem : channel.groups) {
                        identifiers.add(microBookItem.identifier);
                    }
                } else {
                    for (Series series : channel.seriesList) {
                        identifiers.add(series.identifier);
                    }
                }
                channel.childIdentifiers = identifiers;
            }
            if (isMicroLib) {
                ChannelDao.getInstance().saveChannels(libraryId, libraryIdentifier, channels, locationType, locationId);
            } else {
                ContentDao.getInstance().saveChannelsForLocation(connection, session, channels, locationType, locationId);
            }
        }
        return channels;
    }

    private static ArrayList<BookItem> parseItemList(DbConnection connection, DatabaseSession session, JSONArray array, boolean persist) throws JSONException {
        ArrayList<BookItem> books = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            if (length != 0) {
                for (int index = 0; index < length; index++) {
                    JSONObject json = array.getJSONObject(index);
                    if (json != null) {
                        BookItem book = parseBook(connection, json);
                        if (book != null) {
                            books.add(book);
                        }
                    }
                }
                if (persist) {
                    ContentDao.getInstance().saveChannelBooks(connection, session, books);
                    try {
                        connection.beginTransaction();
                        Iterator<BookItem> it = books.iterator();
                        while (it.hasNext()) {
                            Product product = it.next();
                            BookProductDao.getInstance().save(connection, product.productType, product);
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
}
