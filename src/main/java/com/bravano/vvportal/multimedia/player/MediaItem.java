package com.bravano.vvportal.multimedia.player;

import android.annotation.SuppressLint;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.parser.RequestParams;
import com.bravano.vvportal.parser.url.UrlEncoder;
import com.bravano.vvportal.record.ReadRecord;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MediaItem implements Serializable {
    public int groupId;
    public int itemId;
    public int type;
    public int sortOrder;
    public String name;
    public String code;
    public String url;
    public int flagOne;
    public int level;
    public long timestamp;
    public int countA;
    public int countB;
    public int flagA;
    public int flagB;
    public int height;
    public int width;
    public int mediaType;
    public String mediaName;
    public String md5;
    public long updateTime;
    public int size;
    public int startPage;
    public int endPage;
    public String remark;
    public String urlTemplate;
    public int pageCount;
    public int lineCount;
    public int channelId;
    public String coverUrl;
    public int status;
    public String title;
    public int fileType;
    public String extraOne;
    public String extraTwo;
    public boolean selected;
    public boolean downloaded;
    /**
     * Both are set by sortItems: sortIndex is the position after sorting, while displayIndex
     * numbers only audio and video items and is left unchanged on others.
     */
    public int sortIndex;
    public int displayIndex;
    public MediaLayoutInfo player;
    public ReadRecord readRecord;
    public boolean locked;
    // 下载状态（1 下载中 2 已暂停 3 已下载 4 等待 5 出错）与进度
    public int state;
    public int progress;

    public MediaItem(int groupId, int itemId, int type, int sortOrder, String name, String code,
                     String url, int flagOne, int level, long timestamp, int countA, int countB,
                     int flagA, int flagB, int height, int width, int mediaType, String mediaName, String md5,
                     long updateTime, int size, int startPage, int endPage, String remark, String urlTemplate,
                     int pageCount, int lineCount, int channelId, String coverUrl, int status, String title, int fileType,
                     String extraOne, String extraTwo) {
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.title = title;
        this.fileType = fileType;
        this.status = status;
        this.channelId = channelId;
        this.coverUrl = coverUrl;
        this.pageCount = pageCount;
        // Stored one above the argument, so a row passing 0 gets 1.
        this.lineCount = lineCount + 1;
        this.urlTemplate = urlTemplate;
        this.size = size;
        this.startPage = startPage;
        this.endPage = endPage;
        this.remark = remark;
        this.updateTime = updateTime;
        this.md5 = md5;
        this.mediaType = mediaType;
        this.mediaName = mediaName;
        this.width = width;
        this.height = height;
        this.groupId = groupId;
        this.itemId = itemId;
        this.type = type;
        this.sortOrder = sortOrder;
        this.name = name;
        this.code = code;
        this.url = url;
        this.flagOne = flagOne;
        this.level = level;
        this.timestamp = timestamp;
        this.countA = countA;
        this.countB = countB;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    /**
     * Server base URL, then the fixed getMediaM3u8 path, then lesson params encoded with the app's
     * company id and identifier.
     */
    public static String getMediaM3u8Url(int type, int videoId, String dataIdentifier, int lessonId) throws UnsupportedEncodingException, JSONException {
        String url = AppConfig.getServerUrl();
        url += "/Data/getMediaM3u8/1.m3u8?";
        HashMap<String, String> params = RequestParams.buildBookLessonParams(videoId, dataIdentifier, BaseApplication.instance.appConfig.companyId, BaseApplication.instance.appConfig.companyIdentifier, lessonId, type);
        url += UrlEncoder.encodeParams(params);
        return url;
    }

    /**
     * Targets the given local port rather than the server. The params are signed with the fixed
     * number and the current user's id.
     */
    public static String getMediaM3u8KeyUrl(int type, int videoId, String dataIdentifier, int lessonId, int port) throws UnsupportedEncodingException {
        String url = "http://127.0.0.1:" + port + "/vsi.key?";
        HashMap<String, String> params = RequestParams.buildSignedBookParams(videoId, dataIdentifier, BaseApplication.instance.appConfig.companyId, BaseApplication.instance.appConfig.companyIdentifier, lessonId, type, 1536815751, BaseApplication.instance.getCurrentUser().id);
        // The signPwd from buildSignedBookParams is swapped for its encodeUrl form before the
        // whole map is encoded.
        params.put("signPwd", MediaItem.encodeUrl(type, videoId, dataIdentifier, lessonId, params.get("signPwd")));
        url += UrlEncoder.encodeParams(params);
        return url;
    }

    /**
     * The path carries type, dataIdentifier and lessonId, so type 3, identifier "d" and lesson 7
     * give "/vst.m3u8.3.d.7.m3u8?" before the params.
     */
    public static String getVstUrl(int type, int videoId, String dataIdentifier, int lessonId, int port) throws UnsupportedEncodingException, JSONException {
        String url = "http://127.0.0.1:" + port + "/vst.m3u8." + type + "." + dataIdentifier + "." + lessonId + ".m3u8?";
        HashMap<String, String> params = RequestParams.buildBookLessonParams(videoId, dataIdentifier, BaseApplication.instance.appConfig.companyId, BaseApplication.instance.appConfig.companyIdentifier, lessonId, type);
        url += UrlEncoder.encodeParams(params);
        return url;
    }

    /**
     * A key is built from the fixed number, company id and app identifier through socialESona.
     * socialECaitlyn is then applied to signPwd with that key, and the result is URL-encoded as
     * UTF-8.
     */
    public static String encodeUrl(int type, int videoId, String dataIdentifier, int lessonId, String signPwd) throws UnsupportedEncodingException {
        String[] arr = {String.valueOf(1536815751), String.valueOf(BaseApplication.instance.appConfig.companyId), String.valueOf(BaseApplication.instance.appConfig.appIdentifier)};
        String encodeKey = DemoTool.socialESona(arr);
        String encodeUrl = DemoTool.socialECaitlyn(encodeKey, signPwd);
        String url = URLEncoder.encode(encodeUrl, "UTF-8");
        return url;
    }

    /**
     * Keeps everything up to and including the first '?' and appends freshly signed params, so
     * "a/b?x=1" becomes "a/b?" followed by the new query.
     */
    public static String decodeUrl(int type, int videoId, String dataIdentifier, int lessonId, String url) throws UnsupportedEncodingException {
        int start = url.indexOf("?");
        url = url.substring(0, start + 1);
        HashMap<String, String> params = RequestParams.buildSignedBookParams(videoId, dataIdentifier, BaseApplication.instance.appConfig.companyId, BaseApplication.instance.appConfig.companyIdentifier, lessonId, type, 1536815751, BaseApplication.instance.getCurrentUser().id);
        url += UrlEncoder.encodeParams(params);
        return url;
    }

    /**
     * The input is URL-decoded only when isUrl is true, then passed to socialEJinx with a key
     * derived exactly as in encodeUrl.
     */
    public static String decryptUrl(int type, int videoId, String dataIdentifier, int lessonId, String url, boolean isUrl) throws UnsupportedEncodingException {
        if (isUrl)
            url = URLDecoder.decode(url, "UTF-8");
        String[] arr = {String.valueOf(1536815751), String.valueOf(BaseApplication.instance.appConfig.companyId), String.valueOf(BaseApplication.instance.appConfig.appIdentifier)};
        String decodeKey = DemoTool.socialESona(arr);
        return DemoTool.socialEJinx(decodeKey, url);
    }

    public static boolean isTypeThree(int type) {
        return type == 3;
    }

    public static boolean isTypeFive(int type) {
        return type == 5;
    }

    @SuppressLint("CheckResult")
    public static void sortItems(List<MediaItem> items, int displayOrder, boolean showScrollMode) {
        if (items.isEmpty())
            return;
        boolean isAsc = BookSetUtils.isAscOrder(displayOrder);

        boolean isDesc = BookSetUtils.isDescOrder(displayOrder);

        // Filtering happens when the order is ascending or scroll mode is on. Otherwise every item
        // is kept, including ones that are neither audio nor video.
        boolean filtered = !isAsc && !showScrollMode ? false : true;

        if (filtered) {
            List<MediaItem> list = new ArrayList<>(items);
            items.clear();
            for (MediaItem item : list) {
                if (item.isVideo() || item.isAudio()) {
                    items.add(item);
                }
            }
        }

        // The list is ascending by sortOrder when isAsc is true, and descending otherwise, even
        // when displayOrder is neither ascending nor descending.
        Collections.sort(items, (o1, o2) -> isAsc ? o1.sortOrder - o2.sortOrder : -(o1.sortOrder - o2.sortOrder));

        // j advances only on audio or video items, so sorted [video, document, audio] get
        // sortIndex 0, 1, 2 and displayIndex 0, unchanged, 1.
        for (int i = 0, j = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);
            item.sortIndex = i;

            if (item.isAudio() || item.isVideo()) {
                item.displayIndex = j;
                j++;
            }
        }
    }

    /**
     * The sr value comes from type: 16 gives 1, 17 gives 2, 9999 gives 3, and anything else gives
     * 0.
     */
    public String getPlayUrl(boolean isTransCode) {
        int type = 0;
        if (isStatusSixteen()) {
            type = 1;
        } else if (isStatusSeventeen()) {
            type = 2;
        } else if (isStatusNineNineNineNine()) {
            type = 3;
        }

        // The {user_id} placeholder takes the current user's id, and parameters follow with '&'.
        // For example, type 17 with transcoding appends "&sr=2&sv=1".
        String baseUrl = urlTemplate.replace("{user_id}", String.valueOf(BaseApplication.instance.getCurrentUser().id));
        baseUrl += ("&sr=" + type);

        if (isTransCode) {
            baseUrl += "&sv=1";
        }

        return baseUrl;

    }

    /**
     * Checks mediaType, whereas isAudio and isVideo check type.
     */
    public boolean isTypeOneOrZero() {
        return mediaType == 1 || mediaType == 0;
    }

    public boolean isTypeThreeMedia() {
        return mediaType == 3;
    }

    public boolean hasSubtitle() {
        return flagOne == 1;
    }

    public boolean isFlagBOne() {
        return flagB == 1;
    }

    public boolean isAudio() {
        return type == 2;
    }

    public boolean isVideo() {
        return type == 3;
    }

    /**
     * These status checks compare the type field, not status.
     */
    public boolean isStatusFour() {
        return type == 4;
    }

    public boolean isStatusSixteen() {
        return type == 16;
    }

    public boolean isStatusSeventeen() {
        return type == 17;
    }

    public boolean isStatusNineNineNineNine() {
        return type == 9999;
    }

    public boolean isStatusSeventeenOrSixteen() {
        return isStatusSeventeen() || isStatusSixteen();
    }

    public boolean isStatusEighteen() {
        return type == 18;
    }

    public boolean isStatusTwentyOne() {
        return type == 21;
    }

    public boolean isStatusTwelve() {
        return type == 12;
    }

    /**
     * Identity rests on itemId and groupId alone, and every other field is ignored.
     */
    public boolean isSameSource(MediaItem item) {
        return itemId == item.itemId && groupId == item.groupId;
    }

    // 没有音视频文件的课时（如网页课时），不归入分类
    public boolean isStandalone() {
        // A null code and an empty code both count.
        return code == null || code.isEmpty();
    }

    /**
     * True for exactly the types to which getPlayUrl gives a non-zero sr.
     */
    public boolean isPlayable() {
        return isStatusSeventeenOrSixteen() || isStatusNineNineNineNine();
    }

}
