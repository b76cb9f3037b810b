/*
 * Builds the headers and parameters for the app's API calls. Most builders start from a shared
 * JSON body (token, company, app id, market, version, and promotion ids when present), add their
 * own fields, and pass the serialized JSON and a numeric method code to one of two header routines
 * that write X-* entries into the returned map. The putUserHeaders and putDeviceHeaders route
 * passes the MissFortune/Ashe values, so addSecureHeaders derives a request number, a salted
 * signature and a transformed X-DT body. The putSecureUserHeaders route passes the Sivir/Lux
 * values that addSecureHeaders compares against, which gives X-NO "-1", an empty X-AS and the
 * plain JSON in X-DT. Most state is read from BaseApplication.instance, and each header build
 * advances and persists its request sequence. A few builders skip headers and return plain form
 * maps, or attach avatar bytes as file parts to an ApiRequest.
 */
package com.bravano.vvportal.parser;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.growth.BabyGrowthRecord;
import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.database.entity.AssignmentRecord;
import com.bravano.vvportal.display.DisplayUtils;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.dialog.CacheKeyUtils;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.model.SubOrder;
import com.bravano.vvportal.parser.http.FilePart;
import com.bravano.vvportal.preference.AppPrefs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

    /**
     * Shared formatter for the X-TZ header. The pattern "z" yields the short name of the device's
     * default time zone, and Locale.CHINA fixes the language of that name whatever the device
     * locale is.
     */
    private static SimpleDateFormat timeZoneFormat = new SimpleDateFormat("z", Locale.CHINA);

    /**
     * Builds a request that updates one profile field, chosen by type, using the body from
     * buildTypedUserJson. When that body is null (unknown type, blank nickname, null student
     * number or null real name), the request is still returned, but with the null headers and
     * files it was constructed with. Headers go through putUserHeaders, so X-DT carries the
     * transformed body under method code 72918.
     */
    public static ApiRequest createUserInfoRequest(String url, int type, Object value) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildTypedUserJson(type, value);
        ApiRequest request = new ApiRequest(url, null, null);
        if (json != null) {
            HashMap<String, String> reqHeaders = new HashMap<>();
            putUserHeaders(reqHeaders, json.toString(), "72918");
            request.setHeaders(reqHeaders);
            // type 4 时附带本地保存的头像
            if (type == 4) {
                // putLocalLogo sets the files only when the saved logo file exists. Otherwise the
                // request keeps its null file map and carries headers only.
                putLocalLogo(request);
            }
        }
        return request;
    }

    /**
     * Reads the pending third-party binding from BaseApplication.bindMember and returns null when
     * none is bound. The member fields are passed by position: url as the third-party token, then
     * unionId, type as userType, flag as province, subType as sex and remark as nickname, together
     * with bindAvatar and method code 72922.
     */
    static ApiRequest createUserRequest(String phoneNumber, String verifyCode) throws UnsupportedEncodingException, JSONException {
        BaseApplication app = BaseApplication.instance;
        BookItem2 member = app.bindMember;
        if (member != null) {
            return createThirdPartyProfileRequest(member.url, member.unionId, member.type, member.flag, member.subType, member.remark, app.bindAvatar, phoneNumber, verifyCode, "72922");
        }
        return null;
    }

    /**
     * Assembles a profile body for a third-party account without user fields, since it uses
     * buildBaseRequestJson. It signs the body through putUserHeaders with the caller's requestCode
     * and attaches the avatar as a "logo" file part. A null avatarBitmap leaves the file map empty
     * but still non-null.
     */
    public static ApiRequest createThirdPartyProfileRequest(String thirdUserToken, String unionId, int userType,
                                                            int userProvince, int userSex, String nickname, Bitmap avatarBitmap, String phoneNumber, String verifyCode,
                                                            String requestCode) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildBaseRequestJson();

        json.put("thirdUserToken", thirdUserToken);
        json.put("unionId", unionId);
        json.put("userType", userType);
        json.put("province", userProvince);
        json.put("sex", userSex);
        json.put("nickname", nickname);

        // TextUtils.isEmpty is true for both null and "", so a missing or blank code or phone
        // number leaves its key out instead of sending an empty value.
        if (!TextUtils.isEmpty(verifyCode))
            json.put("code", verifyCode);
        if (!TextUtils.isEmpty(phoneNumber))
            json.put("pn", phoneNumber);

        HashMap<String, String> reqHeaders = new HashMap<>();
        putUserHeaders(reqHeaders, json.toString(), requestCode);

        HashMap<String, FilePart> avatarFiles = new HashMap<>();
        // putLogoBitmap fills avatarFiles in place. A compression failure is logged and leaves the
        // map empty, and no exception reaches the caller.
        putLogoBitmap(avatarBitmap, avatarFiles);

        return new ApiRequest("", reqHeaders, avatarFiles);
    }

    /**
     * Decimal string of the millisecond value; for example 1234 becomes "1234". addSecureHeaders
     * uses this one string for X-TS and for every signature input, so they all share the same
     * instant.
     */
    private static String timestampToString(long timeMillis) {
        return String.valueOf(timeMillis);
    }

    /**
     * Sends only the shared user body, through the putUserHeaders route, so X-DT is the
     * transformed body, under method code 72932.
     */
    static HashMap<String, String> buildDefaultParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72932");
        return params;
    }

    /**
     * course_id is sent as a string. The putSecureUserHeaders route leaves this body as plain JSON
     * in X-DT.
     */
    static HashMap<String, String> buildCourseParams(int courseId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("course_id", String.valueOf(courseId));
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72958");
        return params;
    }

    /**
     * Both ids are sent as strings, for example bookId 12 becomes "12", under method code 72978.
     */
    static HashMap<String, String> buildBookGroupParams(int bookId, int groupId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("bookId", String.valueOf(bookId));
        json.put("groupId", String.valueOf(groupId));
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72978");
        return params;
    }

    /**
     * buildUserBaseJson puts the caller's userId in the body, but the X-UID header still comes
     * from the current user. The two can therefore differ when userId is another account's id.
     */
    static HashMap<String, String> buildServiceParams(int userId, int serviceId, int service_type) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserBaseJson(userId);
        json.put("serviceId", String.valueOf(serviceId));
        json.put("serviceType", String.valueOf(service_type));
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72930");
        return params;
    }

    /**
     * bookId is sent as a string while cardsId and groupId stay JSON numbers. idArr is always a
     * one-element array holding an object with item_id and item_name.
     */
    public static HashMap<String, String> buildCardItemParams(int bookId, int itemId, int cardsId, int groupId, String item_name) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();

        json.put("bookId", String.valueOf(bookId));
        json.put("cardsId", cardsId);
        json.put("groupId", groupId);

        JSONArray itemArr = new JSONArray();

        JSONObject end = new JSONObject();
        end.put("item_id", itemId);
        end.put("item_name", item_name);

        itemArr.put(end);

        json.put("idArr", itemArr);
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72973");
        return params;
    }

    /**
     * Every id and the page number are sent as strings under method code 72908.
     */
    static HashMap<String, String> buildCategoryPageParams(int channelId, int categoryId, int companyId, String companyIdentifier, int pageId, boolean isOnlySelf) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("categoryId", String.valueOf(categoryId));
        json.put("channelId", String.valueOf(channelId));
        json.put("companyId", String.valueOf(companyId));
        json.put("companyIdentifier", companyIdentifier);
        json.put("page", String.valueOf(pageId));
        // isOnlySelf true sends onlyNode "1"; false sends "2".
        json.put("onlyNode", String.valueOf(isOnlySelf ? 1 : 2));
        HashMap<String, String> hashMap = new HashMap<>();
        putSecureUserHeaders(hashMap, json.toString(), "72908");
        return hashMap;
    }

    /**
     * Payment body for the putUserHeaders route, so X-DT is transformed, under method code 72942.
     */
    static HashMap<String, String> buildPaymentParams(int payChannel, String itemId, int itemType, int eType, int itemCategory, String lessonId, int partWholeStatus, boolean isTeamBuying) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();

        // The raw itemType argument is not sent. The itemType field carries
        // BookSetUtils.getItemType(itemCategory, itemType) instead.
        int BSType = BookSetUtils.getItemType(itemCategory, itemType);

        json.put("payMethod", String.valueOf(payChannel));
        json.put("itemId", itemId);
        json.put("itemType", String.valueOf(BSType));
        json.put("ip_id", String.valueOf(eType));
        json.put("lesson_id", lessonId);
        // Team buying overrides part_whole_status to 1 and sets team_buying_status "1". Otherwise
        // partWholeStatus passes through and the status is "0"; for example partWholeStatus 2
        // without team buying sends 2 and "0". The status here is a string, while
        // buildPurchaseParams sends it as a number.
        json.put("part_whole_status", isTeamBuying ? 1 : partWholeStatus);
        json.put("team_buying_status", isTeamBuying ? "1" : "0");

        // loadShareInfo already ran once inside buildBaseRequestJson through buildUserJson. This
        // second call runs right before promoDetail is read.
        BaseApplication.instance.loadShareInfo();
        // Attribution fields are added only when promoDetail is valid and its cuId differs from
        // the current user's id as a decimal string. For example, user id 57 with cuId "57" omits
        // them, and cuId "58" adds them. This line needs a non-null current user.
        if (BaseApplication.instance.promoDetail.isValid() && !String.valueOf(BaseApplication.instance.getCurrentUser().id).equals(BaseApplication.instance.promoDetail.cuId)) {
            json.put("c_id", BaseApplication.instance.promoDetail.cId);
            json.put("c_u_id", BaseApplication.instance.promoDetail.cuId);
            json.put("d_id", BaseApplication.instance.promoDetail.dId);
            json.put("start_time", BaseApplication.instance.promoDetail.startTime);
            json.put("end_time", BaseApplication.instance.promoDetail.endTime);
        }

        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72942");
        return params;
    }

    static HashMap<String, String> buildSeriesPageParams(int seriesId, String seriesIdentify, int companyId, String companyIdentify, int pageId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("seriesId", String.valueOf(seriesId));
        json.put("seriesIdentifier", seriesIdentify);
        json.put("companyId", String.valueOf(companyId));
        json.put("companyIdentifier", companyIdentify);
        json.put("page", String.valueOf(pageId));

        HashMap<String, String> hashMap = new HashMap<>();

        putSecureUserHeaders(hashMap, json.toString(), "72906");
        return hashMap;
    }

    /**
     * bookIdentifier goes through String.valueOf, so a null identifier is sent as the text "null"
     * rather than being dropped.
     */
    public static HashMap<String, String> buildBookLessonParams(int bookId, String bookIdentifier, int companyId, String companyIdentifier, int appCompanyId, int lessonId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();

        HashMap<String, String> hashMap = new HashMap<>();

        json.put("bookId", String.valueOf(bookId));
        json.put("bookIdentifier", String.valueOf(bookIdentifier));
        json.put("companyId", String.valueOf(companyId));
        json.put("companyIdentifier", companyIdentifier);
        json.put("appCompanyId", String.valueOf(appCompanyId));
        json.put("lessonId", String.valueOf(lessonId));

        putUserHeaders(hashMap, json.toString(), "72977");
        return hashMap;
    }

    /**
     * Returns a plain form map without a JSON body or X-* headers. signPwd is DemoTool.socialESona
     * over values read back from this map in a fixed order (userId, companyId, companyIdentifier,
     * bookId, bookIdentifier, lessonId, appCompanyId, s_id), then a trailing constant. Reordering
     * that array, or changing how any field is stringified, changes signPwd. A null bookIdentifier
     * is stored and signed as "null".
     */
    public static HashMap<String, String> buildSignedBookParams(int bookId, String bookIdentifier, int companyId, String appCompanyId, int companyIdentifier, int lessonId, int sId, int userId) {

        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("userId", String.valueOf(userId));
        hashMap.put("bookId", String.valueOf(bookId));
        hashMap.put("bookIdentifier", String.valueOf(bookIdentifier));
        hashMap.put("companyId", String.valueOf(companyId));
        hashMap.put("companyIdentifier", String.valueOf(companyIdentifier));
        hashMap.put("appCompanyId", appCompanyId);
        hashMap.put("lessonId", String.valueOf(lessonId));
        hashMap.put("s_id", String.valueOf(sId));

        hashMap.put("signPwd", DemoTool.socialESona(new String[] {hashMap.get("userId"), hashMap.get("companyId"), hashMap.get("companyIdentifier"), hashMap.get("bookId"), hashMap.get("bookIdentifier"), hashMap.get("lessonId"), hashMap.get("appCompanyId") , hashMap.get("s_id"),"YOUR_SIGN_SALT"}));
        return hashMap;
    }

    /**
     * Each call reports exactly one study-time entry. The list field holds the array serialized to
     * a string, so the body carries a JSON string, unlike the nested array in
     * buildAssignmentParams.
     */
    static HashMap<String, String> buildStudyTimeParams(int bookId, String bookIdentify, int companyId, String companyIdentify, long studyTime) throws UnsupportedEncodingException, JSONException {
        JSONArray array = new JSONArray();
        JSONObject item = new JSONObject();
        item.put("bookId", bookId);
        item.put("bookIdentifier", bookIdentify);
        item.put("companyId", companyId);
        item.put("companyIdentifier", companyIdentify);
        item.put("time", studyTime);
        array.put(item);
        JSONObject json = buildUserJson();
        json.put("list", array.toString());
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72934");
        return params;
    }

    /**
     * u_idf repeats the current user's description, which buildUserJson also sends as
     * userIdentifier. This line needs a non-null current user.
     */
    public static HashMap<String, String> buildBookIdentifierParams(int bookId, String bookIdentifier, String companyIdentifier) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("b_id", String.valueOf(bookId));
        json.put("b_idf", bookIdentifier);
        json.put("c_idf", companyIdentifier);
        json.put("u_idf", BaseApplication.instance.getCurrentUser().description);
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72936");
        return params;
    }

    /**
     * Body uses the caller's userId through buildUserBaseJson, with time as a decimal string,
     * under method code 72926.
     */
    static HashMap<String, String> buildTimeParams(long updateTime, int userId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserBaseJson(userId);
        json.put("time", String.valueOf(updateTime));
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72926");
        return params;
    }

    /**
     * userDueDate and babyBirthday are held in milliseconds and sent as whole seconds by integer
     * division. For example 86,400,999 ms is sent as 86400.
     */
    public static HashMap<String, String> buildBabyInfoParams(BabyInfo babyInfo) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("userId", babyInfo.userId);
        json.put("userStage", babyInfo.userStage);
        json.put("userDueDate", babyInfo.userDueDate / 1000L);
        json.put("userGestationalWeeks", babyInfo.userGestationalWeeks);
        json.put("babySex", babyInfo.babySex);
        json.put("babyBirthday", babyInfo.babyBirthday / 1000L);
        json.put("babyName", babyInfo.babyName);
        json.put("babyBloodType", babyInfo.babyBloodType);
        json.put("babyRareDisease", babyInfo.getBabyRareDisease());
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72968");
        return params;
    }

    /**
     * Sends record.id as recordId and record.type under the userId key, through the putUserHeaders
     * route with method code 72970.
     */
    public static HashMap<String, String> buildBabyRecordParams(BabyGrowthRecord record) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("recordId", record.id);
        json.put("userId", record.type);
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72970");
        return params;
    }

    /**
     * local decides whether recordId is sent, so without it the body carries no record id. The
     * timestamp is cut to whole seconds the same way as in buildBabyInfoParams.
     */
    public static HashMap<String, String> buildBabyRecordUpdateParams(BabyGrowthRecord record, boolean local) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        if (local) json.put("recordId", record.id);
        json.put("userId", record.type);
        json.put("babyWeight", record.weight);
        json.put("babyHeight", record.height);
        json.put("babyHeadCircumference", record.head);
        json.put("updateTime", record.timestamp / 1000L);
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72969");
        return params;
    }

    /**
     * Copies the order's fields into the body. distributor_id and promotion_id here replace any
     * values buildBaseRequestJson added from promoAction, because JSONObject.put overwrites an
     * existing key. team_buying_status is the number 1 or 0 here, and team buying again forces
     * part_whole_status to 1.
     */
    public static HashMap<String, String> buildPurchaseParams(SubOrder order) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();

        json.put("userId", order.userId);
        json.put("companyId", order.companyId);
        json.put("itemType", order.itemType);
        json.put("itemId", order.itemId);
        json.put("itemPeriodId", order.itemPeriodId);
        json.put("token", order.token);
        json.put("appId", order.appId);
        json.put("c_id", order.cId);
        json.put("d_id", order.dId);
        json.put("start_time", order.startTime);
        json.put("end_time", order.endTime);
        json.put("distributor_id", order.distributorId);
        json.put("promotion_id", order.promotionId);
        json.put("lesson_id", order.lessonId);
        json.put("part_whole_status", order.teamBuying ? 1 : order.partWholeStatus);
        json.put("team_buying_status", order.teamBuying ? 1 : 0);

        putUserHeaders(params, json.toString(), "72960");

        return params;
    }

    /**
     * Scanned code in the code field, through the putUserHeaders route with method code 72928.
     */
    static HashMap<String, String> buildCodeParams(String qrCode) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("code", qrCode);
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72928");
        return params;
    }

    /**
     * Uses the base body without user fields. putUserHeaders still reads getCurrentUser().id, so a
     * current user object must exist even for this account call.
     */
    static HashMap<String, String> buildAccountActionParams(String account, int action) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildBaseRequestJson();
        json.put("account", account);
        json.put("action", String.valueOf(action));
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72912");
        return params;
    }

    /**
     * time is always "0". orgId is left out when appCompanyId is -1, and orgIdentifier is left out
     * when the identifier is null or empty, so either can be sent alone.
     */
    static HashMap<String, String> buildPageParams(String pageIdentifier, int appId, int appCompanyId, String appCompanyIdentifier) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();

        json.put("time", "0");
        json.put("pageId", pageIdentifier);
        json.put("relOtherAppId", String.valueOf(appId));
        if (appCompanyId != -1)
            json.put("orgId", appCompanyId);
        if (!TextUtils.isEmpty(appCompanyIdentifier))
            json.put("orgIdentifier", appCompanyIdentifier);
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72903");
        return params;
    }

    /**
     * The keys ItemIdentifier and ItemId keep their leading capital letter on the wire, so
     * renaming them changes what the server receives.
     */
    static HashMap<String, String> buildBookItemParams(String bookId, String itemIdentifier, int itemId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("bookId", bookId);
        json.put("ItemIdentifier", itemIdentifier);
        json.put("ItemId", itemId);
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72950");
        return params;
    }

    /**
     * Login body without user fields. uuid is sent as user_login_token and eType as the string
     * user_type, through the putSecureUserHeaders route with method code 72920.
     */
    static HashMap<String, String> buildLoginParams(String account, String password, int eType, String uuid) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildBaseRequestJson();
        json.put("account", account);
        json.put("password", password);
        json.put("user_login_token", uuid);
        json.put("user_type", String.valueOf(eType));
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72920");
        return params;
    }

    /**
     * The four payment fields are written both to the form map and to the JSON body. The headers
     * then land in the same map, so the returned map mixes form fields with X-* entries. paysource
     * is always the string "6".
     */
    public static HashMap<String, String> buildOpenIdPayParams(String orderNumber, String openID, String childName) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();

        params.put("orderNo", orderNumber);
        params.put("paysource", String.valueOf(6));
        params.put("true_name", childName);
        params.put("openID", openID);

        json.put("orderNo", orderNumber);
        json.put("paysource", String.valueOf(6));
        json.put("true_name", childName);
        json.put("openID", openID);

        putUserHeaders(params, json.toString(), "72956");
        return params;
    }

    /**
     * The note fields go only into the form map. The JSON passed to the headers carries just the
     * shared user fields.
     */
    public static HashMap<String, String> buildNoteParams(String userId, String subId, String ranges, String noteTime) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();

        params.put("userId", userId);
        params.put("b_id", subId);
        params.put("ranges", ranges);
        params.put("notetime", noteTime);

        putUserHeaders(params, json.toString(), "72957");
        return params;
    }

    /**
     * The arguments are renamed on the wire: bookIdArr is sent as bookId, company_id as appId,
     * categoryid as categoryId, pageNow as pageNum and pageSum as pageRecord.
     */
    public static HashMap<String, String> buildBookCategoryParams(String bookIdArr, String company_id, String categoryid, String pageNow, String pageSum) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        json.put("bookId", bookIdArr);
        json.put("appId", company_id);
        json.put("categoryId", categoryid);
        json.put("pageNum", pageNow);
        json.put("pageRecord", pageSum);
        putSecureUserHeaders(params, json.toString(), "72965");
        return params;
    }

    /**
     * appCompanyId comes from the app config, not from the arguments. String.valueOf on the String
     * companyId returns it unchanged, or "null" when it is null.
     */
    public static HashMap<String, String> buildCompanyBookParams(String bookId, String sBookId,
                                                                 String sBookIdentifier, String groupId, String companyId,
                                                                 String companyIdentifier) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        json.put("sBookId", sBookId);
        json.put("sBookIdentifier", sBookIdentifier);
        json.put("companyId", String.valueOf(companyId));
        json.put("companyIdentifier", companyIdentifier);
        json.put("appCompanyId", String.valueOf(BaseApplication.instance.appConfig.companyId));
        json.put("bookId", bookId);
        json.put("groupId", groupId);

        putUserHeaders(params, json.toString(), "72972");
        return params;
    }

    /**
     * Keyword search body. Every value is passed as given, searchType included, under method code
     * 72962.
     */
    static HashMap<String, String> buildSearchParams(String bookId, String subId, String searchText, String pageNum, String pageRecord, String compId, String searchType) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();

        json.put("subId", subId);
        json.put("bookId", bookId);
        json.put("searchText", searchText);
        json.put("searchType", searchType);
        json.put("pageNum", pageNum);
        json.put("pageRecord", pageRecord);
        json.put("compId", compId);

        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72962");
        return params;
    }

    /**
     * isChange picks the body. A change sends user fields plus the old password, while the other
     * case uses the base body without user fields. The new password is always sent as password.
     */
    static HashMap<String, String> buildPasswordChangeParams(String code, String old, String newPass, boolean isChange, String originalPass, String sms) throws UnsupportedEncodingException, JSONException {
        JSONObject json;
        if (isChange) {
            json = buildUserJson();
        } else {
            json = buildBaseRequestJson();
        }
        json.put("account", code);
        json.put("password", newPass);
        if (isChange) {
            json.put("old", old);
        }

        // The config decides whether ori_password and the sms code are added. When it says no,
        // those arguments are ignored.
        if (BaseApplication.instance.appConfig.needsSecurityParams()) {
            json.put("ori_password", originalPass);
            json.put("code", sms);
        }

        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72917");
        return params;
    }

    /**
     * Builds one object per key of bMap and looks up the same key in cMap. A missing cMap entry
     * gives null, and org.json's put with null removes the key, so that item lacks c_idf. HashMap
     * iteration order is unspecified, so array order is arbitrary. An empty bMap sends
     * book_key_str "[]", stored as a string rather than a nested array.
     */
    static HashMap<String, String> buildBookKeysParams(HashMap<String, String> bMap, HashMap<String, String> cMap) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        JSONArray array = new JSONArray();
        Set<String> strings = bMap.keySet();
        for (String key : strings) {
            String value = bMap.get(key);
            String v2 = cMap.get(key);
            JSONObject item = new JSONObject();
            item.put("b_id", key);
            item.put("b_idf", value);
            item.put("c_idf", v2);
            array.put(item);
        }
        json.put("book_key_str", array.toString());
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72940");
        return params;
    }

    /**
     * Each record becomes an object with userId, assignmentId and assignmentBp. assignmentData is
     * a nested JSON array, not a string. An empty list sends [].
     */
    public static HashMap<String, String> buildAssignmentParams(List<AssignmentRecord> recordList) throws UnsupportedEncodingException, JSONException {
        HashMap<String, String> params = new HashMap<>();
        JSONObject json = buildUserJson();
        JSONArray array = new JSONArray();

        for (AssignmentRecord record : recordList) {
            JSONObject obj = new JSONObject();

            obj.put("userId", record.userId);
            obj.put("assignmentId", record.assignmentId);
            obj.put("assignmentBp", record.assignmentBp);

            array.put(obj);
        }

        json.put("assignmentData", array);

        putUserHeaders(params, json.toString(), "72966");

        return params;
    }

    /**
     * Plain form map without user fields or headers. The first argument is sent as
     * materialRecordList and the second as previousMaterialList, so swapping them at a call site
     * swaps the lists.
     */
    public static HashMap<String, String> buildMaterialSyncParams(JSONArray addRecordsArray, JSONArray delRecordsArray ) {
        HashMap<String, String> params = new HashMap<>();
        params.put("previousMaterialList", delRecordsArray.toString());
        params.put("materialRecordList", addRecordsArray.toString());
        return params;
    }

    /**
     * AS is CacheKeyUtils.md5 of userId, companyId, companyIdentifier and paramStr joined in that
     * order with no separator. DT is the caller's JSON as text. No X-* headers are added.
     */
    public static HashMap<String, String> buildSignedDataParams(JSONObject jsonObject, String userId, String companyId, String companyIdentifier, String paramStr) {

        HashMap<String, String> params = new HashMap<>();
        String strAS = CacheKeyUtils.md5(userId + companyId + companyIdentifier + paramStr);

        params.put("AS", strAS);
        params.put("DT", jsonObject.toString());
        return params;
    }

    /**
     * Exactly one branch runs. The service branch sends isService 1 with the service id and type.
     * The item branch sends isService 0 with the mapped item type, id, identifier and title. The
     * last key and value are chosen inside the branch and written once afterwards.
     */
    static HashMap<String, String> buildBookParams(boolean isService, int serviceId, int serviceType, int itemCategory, int itemId, String itemIdentifier, String itemTitle, int isSingle) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        String key, value;
        if (isService) {
            json.put("isService", 1);
            json.put("serviceId", String.valueOf(serviceId));
            key = "serviceType";
            value = String.valueOf(serviceType);
        } else {
            // This call passes (isSingle, itemCategory) to BookSetUtils.getItemType, so the mapped
            // type depends on those two arguments and not on itemId.
            int BSType = BookSetUtils.getItemType(isSingle, itemCategory);

            json.put("isService", 0);
            json.put("itemType", String.valueOf(BSType));
            json.put("itemId", String.valueOf(itemId));
            json.put("itemIdentifier", String.valueOf(itemIdentifier));

            key = "itemTitle";
            value = String.valueOf(itemTitle);
        }
        json.put(key, value);
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72943");
        return params;
    }

    /**
     * nerf is "2" when isGet is true and "1" otherwise. appCompanyId again comes from the app
     * config rather than the arguments.
     */
    static HashMap<String, String> buildSeriesServiceParams(boolean isGet, int seriesId, String seriesIdentify, int companyId, String companyIdentify) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("seriesId", String.valueOf(seriesId));
        json.put("seriesIdentifier", seriesIdentify);
        json.put("companyId", String.valueOf(companyId));
        json.put("appCompanyId", String.valueOf(BaseApplication.instance.appConfig.companyId));
        json.put("companyIdentifier", companyIdentify);
        json.put("nerf", String.valueOf(isGet ? 2 : 1));
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72905");
        return params;
    }

    /**
     * Convenience overload that passes -1 as trainingId, so the body omits trainingId.
     */
    static HashMap<String, String> buildBookTrainingParams(boolean isGet, String companyIdentify, String bookIdentify, int bookId, int companyId, boolean isOld) throws UnsupportedEncodingException, JSONException {
        return buildBookTrainingParams(isGet, companyIdentify, bookIdentify, bookId, companyId, isOld, -1);
    }

    static HashMap<String, String> buildBookTrainingParams(boolean isGet, String companyIdentify, String bookIdentify, int bookId, int companyId, boolean isOld, int trainingId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("companyId", String.valueOf(companyId));
        json.put("companyIdentifier", companyIdentify);
        json.put("appCompanyId", String.valueOf(BaseApplication.instance.appConfig.companyId));
        json.put("bookId", String.valueOf(bookId));
        json.put("bookIdentifier", bookIdentify);
        // -1 is the marker for no training id, so a real id of -1 can never be sent.
        if (trainingId != -1) json.put("trainingId", String.valueOf(trainingId));
        json.put("nerf", String.valueOf(isGet ? 2 : 1));
        HashMap<String, String> params = new HashMap<>();

        String jsStr = json.toString();
        // isOld picks both the header route and the method code. True uses putUserHeaders with
        // 72967, so X-DT is transformed. False uses putSecureUserHeaders with 72904, so X-DT is
        // plain.
        if (isOld)
            putUserHeaders(params, jsStr, "72967");
        else
            putSecureUserHeaders(params, jsStr, "72904");
        return params;
    }

    /**
     * Maps a profile field type to a user body with one extra key, or null when the input cannot
     * be sent. The value v must be a Date for type 0 and a String for types 3, 5 and 6; any other
     * runtime type throws ClassCastException. Types 1 and 2 accept any object through
     * String.valueOf.
     */
    private static JSONObject buildTypedUserJson(int type, Object v) throws JSONException {

        String k, v2;
        JSONObject json;

        switch (type) {
            case 0:
                // A null date falls back to the current time, so type 0 always sends a birthday.
                Date date = (Date) v;
                long time = System.currentTimeMillis();
                if (date != null) {
                    time = date.getTime();
                }
                // Milliseconds become whole seconds as a string; for example 86,400,500 ms becomes
                // "86400".
                time = time / 1000L;
                json = buildUserJson();
                k = "birthday";
                v2 = String.valueOf(time);
                break;
            case 1:
                json = buildUserJson();
                k = "province";
                v2 = String.valueOf(v);
                break;
            case 2:
                json = buildUserJson();
                k = "sex";
                v2 = String.valueOf(v);
                break;
            case 3:
                String nickname = (String) v;
                // A null or empty nickname returns null and nothing is sent.
                if (!TextUtils.isEmpty(nickname)) {
                    json = buildUserJson();
                    k = "nickname";
                    v2 = nickname;
                } else {
                    return null;
                }
                break;
            case 4:
                // Type 4 returns the bare user body with no extra key; the caller attaches the
                // avatar file instead.
                return buildUserJson();
            case 5:
                String number = (String) v;
                // Only null is rejected here, so an empty student number is still sent; the
                // real-name case below follows the same rule.
                if (number != null) {
                    json = buildUserJson();
                    k = "studentNumber";
                    v2 = number;
                } else {
                    return null;
                }
                break;
            case 6:
                String realName = (String) v;
                if (realName != null) {
                    json = buildUserJson();
                    k = "userRealName";
                    v2 = realName;
                } else {
                    return null;
                }
                break;
            default:
                return null;
        }

        // Every path that reaches this line has assigned json, k and v2, which Java's
        // definite-assignment rules require. Each other path has already returned.
        json.put(k, v2);

        return json;
    }

    /**
     * A null bitmap leaves files unchanged. On success files holds a "logo" part with the PNG
     * bytes. Any exception is logged and files gets no "logo" entry.
     */
    private static void putLogoBitmap(Bitmap logoBitmap, HashMap<String, FilePart> files) {
        ByteArrayOutputStream byteArrayOutputStream = null;

        if (logoBitmap != null) {
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                files.put("logo", new FilePart("logo", byteArrayOutputStream.toByteArray()));
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only an existing logo file is read. Its whole content is copied into memory one byte at a
     * time through the buffered stream and attached as the "logo" part.
     */
    private static void putLocalLogo(ApiRequest request) {
        // 添加从本地获取的图像
        File file = BookFileHelper.getLogoFile();
        if (file.exists()) {
            HashMap<String, FilePart> uploadFiles = new HashMap<>();
            BufferedInputStream bufferedInputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                byteArrayOutputStream = new ByteArrayOutputStream();
                int cur = 0;
                // read() returns -1 only at end of file, so every byte is copied before the part
                // is created.
                while ((cur = bufferedInputStream.read()) != -1) {
                    byteArrayOutputStream.write(cur);
                }
                // This line runs only after a complete read. An IOException skips it, and the map
                // stays empty.
                uploadFiles.put("logo", new FilePart("logo", byteArrayOutputStream.toByteArray()));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedInputStream != null)
                        bufferedInputStream.close();
                    if (byteArrayOutputStream != null)
                        byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // setFiles runs even after a failed read, so the request then carries an empty file
            // map in place of the logo.
            request.setFiles(uploadFiles);
        }
    }

    /**
     * A plain map put, so a later call with the same key overwrites the earlier value.
     */
    private static void putHeader(Map<String, String> headers, String key, String param) {
        headers.put(key, param);
    }

    /**
     * 使用 MissFortune / Ashe 的值添加 header，X-DT 会被加密
     */
    private static void putDeviceHeaders(Map<String, String> headers, String userId, String userType, String data, String methodCode)
            throws UnsupportedEncodingException {
        // Passes socialEMissFortune() as the sign and socialEAshe() as the access token. Unless
        // these equal the Sivir or Lux values, addSecureHeaders computes the full X-NO, X-AS and
        // encoded X-DT.
        addSecureHeaders(headers, userId, userType, DemoTool.socialEMissFortune(), DemoTool.socialEAshe(), data, methodCode);
    }

    /**
     * 获得 http header
     */
    private static void addSecureHeaders(Map<String, String> reqHeaders, String userId, String userType, String sign, String accessToken, String data, String methodCode)
            throws UnsupportedEncodingException {
        // One clock read is shared by X-TS, X-TZ and every signature, so they all describe the
        // same instant.
        long currentTimeMillis = System.currentTimeMillis();
        String curTime = timestampToString(currentTimeMillis);
        String timeZone = timeZoneFormat.format(new Date(currentTimeMillis));

        // The same app id literal is also sent as appId by buildBaseRequestJson and
        // buildDeviceJson. Changing it here alone makes X-APPID differ from the body.
        String appId = String.valueOf(1536815751);
        String httpXAid = appId;
        String httpXUid = userId;                                    // 用户id
        String httpXUt = userType;                                      // 用户type
        String httpXVer = DemoTool.socialETeemo();
        String httpXOs = "2";
        String httpXMk = BaseApplication.instance.marketId;         // 市场
        String httpXTs = curTime;                                   // 毫秒
        String httpXTz = timeZone;                                  // 时区
        String httpXTk = BaseApplication.instance.appConfig.token;  // token
        String httpXAt = sign;
        String httpXCt = accessToken;
        // Post-increment: the header carries the current value, and the next value is persisted.
        // For example, requestSeq 41 gives X-SEQ "41" and stores 42. This happens on every header
        // build, even if the request is never sent.
        String httpXSeq = String.valueOf(BaseApplication.instance.requestSeq++);   // 请求序号
        AppPrefs.setSeq(BaseApplication.instance.requestSeq);
        String httpXF = methodCode;                                 // 接口方法号

        // X-NO is "-1" only when the sign matches socialESivir() and the token matches
        // socialELux(). Otherwise buildSignature includes a random UUID, so two requests in the
        // same millisecond still get different numbers. X-NO must be computed first, because X-AS
        // and the X-DT key depend on it.
        String httpXNo = sign.equals(DemoTool.socialESivir()) && accessToken.equals(DemoTool.socialELux()) ? "-1" : buildSignature(curTime, appId, userId);// 请求ID

        // A sign equal to socialESivir() gives an empty X-AS whatever the access token is.
        // Otherwise the salted signature covers the X-NO just computed.
        String httpXAs = sign.equals(DemoTool.socialESivir()) ? "" : buildSaltedSignature(httpXNo, curTime, appId, userId);

        // With the Lux token the body goes out unchanged. Otherwise DemoTool.socialECaitlyn
        // combines the body with a key from buildRequestSignature, and the result is URL-encoded
        // as UTF-8. Because that key includes X-NO, the same body yields a different X-DT on each
        // call.
        String httpXDt = accessToken.equals(DemoTool.socialELux()) ? data : URLEncoder.encode(DemoTool.socialECaitlyn(buildRequestSignature(httpXNo, curTime, appId, userId), data), "UTF-8");

        // All sixteen headers are written on every call, whatever route was taken; only their
        // values differ by route.
        putHeader(reqHeaders, "X-APPID", httpXAid);
        putHeader(reqHeaders, "X-UID", httpXUid);
        putHeader(reqHeaders, "X-UT", httpXUt);
        putHeader(reqHeaders, "X-VER", httpXVer);
        putHeader(reqHeaders, "X-OS", httpXOs);
        putHeader(reqHeaders, "X-MK", httpXMk);
        putHeader(reqHeaders, "X-TS", httpXTs);
        putHeader(reqHeaders, "X-TZ", httpXTz);
        putHeader(reqHeaders, "X-TK", httpXTk);
        putHeader(reqHeaders, "X-AT", httpXAt);
        putHeader(reqHeaders, "X-CT", httpXCt);
        putHeader(reqHeaders, "X-SEQ", httpXSeq);
        putHeader(reqHeaders, "X-F", httpXF);
        putHeader(reqHeaders, "X-NO", httpXNo);
        putHeader(reqHeaders, "X-AS", httpXAs);
        putHeader(reqHeaders, "X-DT", httpXDt);
    }

    /**
     * 生成 X-NO header 使用的请求编号
     *
     * @param time   系统时间
     * @param appId  应用ID
     * @param userId 用户ID
     * @return 请求编号
     */
    private static String buildSignature(String time, String appId, String userId) {
        // The array order is token, a fresh random UUID, time, appId, userId, version, "2" and
        // market id. The "2" is the same value sent as X-OS, and changing the order changes the
        // result.
        return DemoTool.socialESona(new String[] {BaseApplication.instance.appConfig.token, UUID.randomUUID().toString(), time, appId, userId, DemoTool.socialETeemo(), "2", BaseApplication.instance.marketId});
    }

    /**
     * 生成 X-AS header 使用的签名
     *
     * @param reqNo  请求编号
     * @param time   系统时间
     * @param appId  应用ID
     * @param userId 用户ID
     * @return 签名
     */
    private static String buildSaltedSignature(String reqNo, String time, String appId, String userId) {
        // Combines socialECassiopeia of the application and socialEVayne() with the request number
        // and the same time, app, user, version, OS and market values. reqNo must be the X-NO
        // already chosen for this request.
        return DemoTool.socialESona(new String[] {DemoTool.socialECassiopeia(BaseApplication.instance), reqNo, DemoTool.socialEVayne(), time, appId, userId, DemoTool.socialETeemo(), "2", BaseApplication.instance.marketId});
    }

    /**
     * Uses method code 72967, the same code as the isOld branch of buildBookTrainingParams, with
     * just the user body.
     */
    public static HashMap<String, String> buildSimpleParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72967");
        return params;
    }

    /**
     * lth is always "-1" here.
     */
    public static HashMap<String, String> buildBookLthParams(int bookId) throws UnsupportedEncodingException, JSONException {

        JSONObject json = buildUserJson();
        json.put("bookId", String.valueOf(bookId));
        json.put("lth", "-1");
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72974");
        return params;
    }

    /**
     * idArr is a one-element array holding groupId as a string, unlike the object entries in
     * buildCardItemParams.
     */
    public static HashMap<String, String> buildBookIdArrParams(int bookId, int groupId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("bookId", String.valueOf(bookId));
        JSONArray itemArr = new JSONArray();
        itemArr.put(String.valueOf(groupId));
        json.put("idArr", itemArr);
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72975");
        return params;
    }

    /**
     * All three values are sent as strings: newsId, service_type and action_type.
     */
    static HashMap<String, String> buildNewsActionParams(int newsId, int newsType, int uiAction) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("newsId", String.valueOf(newsId));
        json.put("service_type", String.valueOf(newsType));
        json.put("action_type", String.valueOf(uiAction));
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72933");
        return params;
    }

    /**
     * appId is sent as bookId and appIdentify as bookIdentifier, with appOrgIdentify as
     * companyIdentifier.
     */
    static HashMap<String, String> buildBookCompanyParams(int appId, String appIdentify, String appOrgIdentify) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("companyIdentifier", appOrgIdentify);
        json.put("bookIdentifier", appIdentify);
        json.put("bookId", String.valueOf(appId));
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72935");
        return params;
    }

    public static HashMap<String, String> buildOrderNoParams(SubOrder order) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        json.put("orderNo", order.orderNo);
        putUserHeaders(params, json.toString(), "72961");
        return params;
    }

    public static HashMap<String, String> buildItemDataParams(String itemData) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("itemData", itemData);
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72971");
        return params;
    }

    /**
     * The first argument is sent as keyword and the second, as a string, as companyId.
     */
    static HashMap<String, String> buildKeywordParams(String companyId, int myUid) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("keyword", companyId);
        json.put("companyId", String.valueOf(myUid));
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72910");
        return params;
    }

    public static HashMap<String, String> buildBookChannelParams(String bookId, String channelId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        json.put("bookId", bookId);
        json.put("channelId", channelId);
        putSecureUserHeaders(params, json.toString(), "72964");
        return params;
    }

    /**
     * Login body without user fields. ori_password, code and phonekey are added only when the
     * config asks for security params.
     */
    static HashMap<String, String> buildAccountLoginParams(String account, String password, String oriPassword, String phoneKey, String code) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildBaseRequestJson();
        json.put("account", account);
        json.put("password", password);
        if (BaseApplication.instance.appConfig.needsSecurityParams()) {
            json.put("ori_password", oriPassword);
            json.put("code", code);
            json.put("phonekey", phoneKey);
        }
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72914");
        return params;
    }

    /**
     * pageNum is sent as page and pageRecord as length, with searchKw as resultSearchKw.
     */
    static HashMap<String, String> buildBookPageSearchParams(String bookId, String pageNum, String pageRecord, String groupId, String groupIdentify, String searchKw) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("bookId", bookId);
        json.put("page", pageNum);
        json.put("length", pageRecord);
        json.put("groupId", groupId);
        json.put("groupIdentifier", groupIdentify);
        json.put("resultSearchKw", searchKw);
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72951");
        return params;
    }

    /**
     * Same shape as buildBookKeysParams with s_id and s_idf keys. A missing cMap entry drops c_idf
     * from that item, and the array order follows HashMap iteration.
     */
    static HashMap<String, String> buildSeriesKeysParams(HashMap<String, String> sMap, HashMap<String, String> cMap) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        JSONArray array = new JSONArray();
        Set<String> strings = sMap.keySet();
        for (String key : strings) {
            String value = sMap.get(key);
            String v2 = cMap.get(key);
            JSONObject item = new JSONObject();
            item.put("s_id", key);
            item.put("s_idf", value);
            item.put("c_idf", v2);
            array.put(item);
        }
        json.put("series_key_str", array.toString());
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72941");
        return params;
    }

    /**
     * Takes the current user's id and type as decimal strings, so getCurrentUser() must be
     * non-null. The MissFortune/Ashe route then transforms the body into X-DT.
     */
    private static void putUserHeaders(Map<String, String> headers, String json, String methodCode) throws UnsupportedEncodingException {
        putDeviceHeaders(headers, String.valueOf(BaseApplication.instance.getCurrentUser().id), String.valueOf(BaseApplication.instance.getCurrentUser().type), json, methodCode);
    }

    /**
     * Passes socialESivir() and socialELux(), the exact values addSecureHeaders compares against.
     * With stable return values this gives X-NO "-1", an empty X-AS and the plain body in X-DT.
     */
    private static void putDemoHeaders(Map<String, String> headers, String userId, String userType, String data, String methodCode) throws UnsupportedEncodingException {
        addSecureHeaders(headers, userId, userType, DemoTool.socialESivir(), DemoTool.socialELux(), data, methodCode);
    }

    /**
     * 生成加密 X-DT 数据时使用的密钥
     */
    public static String buildRequestSignature(String reqNo, String time, String appId, String userId) {
        // The array order is token, reqNo, socialEQuinn(), time, appId, userId, version, "2" and
        // market id. reqNo must be the X-NO of the same request, or the key will not match the one
        // used for X-DT.
        return DemoTool.socialESona(new String[] {BaseApplication.instance.appConfig.token, reqNo, DemoTool.socialEQuinn(), time, appId, userId, DemoTool.socialETeemo(), "2", BaseApplication.instance.marketId});
    }

    /**
     * Shares method code 72977 with buildBookLessonParams, but takes the putSecureUserHeaders
     * route and sends only user fields.
     */
    public static HashMap<String, String> buildUserOnlyParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72977");
        return params;
    }

    /**
     * The series list is sent as the caller's string, unparsed.
     */
    static HashMap<String, String> buildSeriesParams(String seriesListString) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("series", seriesListString);
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72911");
        return params;
    }

    /**
     * subId is sent as bookId alongside pageId.
     */
    static HashMap<String, String> buildPageBookParams(String pageId, String subId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("pageId", pageId);
        json.put("bookId", subId);
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72947");
        return params;
    }

    /**
     * ori_password is added only when the config requires security params; otherwise the argument
     * is ignored.
     */
    static HashMap<String, String> buildAccountPasswordParams(String account, String password, String oriPassword) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildBaseRequestJson();
        json.put("account", account);
        json.put("password", password);
        if (BaseApplication.instance.appConfig.needsSecurityParams()) {
            json.put("ori_password", oriPassword);
        }
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72915");
        return params;
    }

    /**
     * Same fields as buildSearchParams except searchType, under method code 72949.
     */
    static HashMap<String, String> buildBookSearchParams(String bookId, String subId, String searchText, String pageNum, String pageRecord, String compId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("subId", subId);
        json.put("bookId", bookId);
        json.put("searchText", searchText);
        json.put("pageNum", pageNum);
        json.put("pageRecord", pageRecord);
        json.put("compId", compId);
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72949");
        return params;
    }

    /**
     * Like buildUserJson, but userId is the caller's value while userIdentifier and userType come
     * from the current user. Without a current user, all three are left out.
     */
    private static JSONObject buildUserBaseJson(int userId) throws JSONException {
        JSONObject json = buildBaseRequestJson();
        if (BaseApplication.instance.getCurrentUser() != null) {
            json.put("userId", String.valueOf(userId));
            json.put("userIdentifier", BaseApplication.instance.getCurrentUser().description);
            json.put("userType", String.valueOf(BaseApplication.instance.getCurrentUser().type));
        }
        return json;
    }

    /**
     * Also reads getCurrentUser() without a check, so every builder on this route needs a current
     * user even when its body has no user fields.
     */
    private static void putSecureUserHeaders(Map<String, String> headers, String json, String methodCode) throws UnsupportedEncodingException {
        putDemoHeaders(headers, String.valueOf(BaseApplication.instance.getCurrentUser().id), String.valueOf(BaseApplication.instance.getCurrentUser().type), json, methodCode);
    }

    /**
     * bookId is sent as a string, through the plain-body route, under method code 72980.
     */
    public static HashMap<String, String> buildBookDetailParams(int bookId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        json.put("bookId", String.valueOf(bookId));
        putSecureUserHeaders(params, json.toString(), "72980");
        return params;
    }

    /**
     * The argument is sent as qr_id despite its name.
     */
    public static HashMap<String, String> buildQrParams(String bookId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("qr_id", bookId);
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72954");
        return params;
    }

    /**
     * appId and bookId are sent exactly as the caller passes them.
     */
    static HashMap<String, String> buildAppBookParams(String AppId, String BookId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("appId", AppId);
        json.put("bookId", BookId);
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72953");
        return params;
    }

    public static HashMap<String, String> buildGroupStudentParams(String groupId, String userId, String studentNumber, String userName) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("groupId", groupId);
        json.put("userId", userId);
        // Null becomes "" here because org.json's put with a null value removes the key. This
        // keeps studentNumber and userRealName always present.
        json.put("studentNumber", studentNumber == null ? "" : studentNumber);
        json.put("userRealName", userName == null ? "" : userName);
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72963");
        return params;
    }

    /**
     * Shared fields for every JSON body: token, company id and identifier, app id, app identifier,
     * market id and version. loadShareInfo runs on each call, and distributor_id and promotion_id
     * are added only when promoAction is valid.
     */
    private static JSONObject buildBaseRequestJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", BaseApplication.instance.appConfig.token);
        json.put("companyId", String.valueOf(BaseApplication.instance.appConfig.companyId));
        json.put("companyIdentifier", BaseApplication.instance.appConfig.companyIdentifier);
        json.put("appId", String.valueOf(1536815751));
        json.put("appIdentifier", BaseApplication.instance.appConfig.appIdentifier);
        json.put("marketId", BaseApplication.instance.marketId);
        json.put("v", DemoTool.socialETeemo());

        BaseApplication.instance.loadShareInfo();
        if (BaseApplication.instance.promoAction.isValid()) {
            json.put("distributor_id", BaseApplication.instance.promoAction.distributorId);
            json.put("promotion_id", BaseApplication.instance.promoAction.promotionId);
        }
        return json;
    }

    /**
     * 使用 token 和 Quinn 的值生成签名
     *
     * @param timeStamp 系统时间
     * @return 签名
     */
    public static String buildQuinnSignature(String timeStamp) {
        // Signs the token, socialEQuinn(), the timestamp and "2". There is no request number or
        // UUID among the inputs, unlike buildSignature.
        return DemoTool.socialESona(new String[] {BaseApplication.instance.appConfig.token, DemoTool.socialEQuinn(), timeStamp, "2"});
    }

    static HashMap<String, String> buildCountParams(int messageId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("message_id", String.valueOf(messageId));
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72909");
        return params;
    }

    /**
     * Plain form map with no body or headers; both values are passed as given.
     */
    public static HashMap<String, String> buildBookIdsParams(String bookIds, String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("bookIds", bookIds);
        return params;
    }

    /**
     * Phone login body without user fields. When security params are on, uuid is sent under the
     * action key and phoneKey as phonekey.
     */
    static HashMap<String, String> buildPhoneLoginParams(String account, String sms, String uuid, String phoneKey) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildBaseRequestJson();
        json.put("account", account);
        json.put("code", sms);
        if (BaseApplication.instance.appConfig.needsSecurityParams()) {
            json.put("action", uuid);
            json.put("phonekey", phoneKey);
        }
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72913");
        return params;
    }

    /**
     * With no current user, only the base fields are sent. The header routines still dereference
     * the user, so this fallback only helps callers that build headers another way.
     */
    private static JSONObject buildUserJson() throws JSONException {
        JSONObject json = buildBaseRequestJson();

        if (BaseApplication.instance.getCurrentUser() != null) {
            json.put("userId", String.valueOf(BaseApplication.instance.getCurrentUser().id));
            json.put("userIdentifier", BaseApplication.instance.getCurrentUser().description);
            json.put("userType", String.valueOf(BaseApplication.instance.getCurrentUser().type));
        }
        return json;
    }

    /**
     * Bare user body through the putUserHeaders route, under method code 72931.
     */
    static HashMap<String, String> buildPlainUserParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72931");
        return params;
    }

    /**
     * bookId as a string, through the plain-body route, under method code 72979.
     */
    public static HashMap<String, String> buildBookActionParams(int bookId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        json.put("bookId", String.valueOf(bookId));
        putSecureUserHeaders(params, json.toString(), "72979");
        return params;
    }

    /**
     * enterpriseId goes only into the form map; the JSON passed to the headers has just the user
     * fields.
     */
    public static HashMap<String, String> buildEnterpriseParams(String enterpriseId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        // 企业 id
        params.put("enterpriseId", enterpriseId);
        putUserHeaders(params, json.toString(), "72985");
        return params;
    }

    /**
     * Device registration body with no user or company fields. deviceType is "2" on a tablet and
     * "1" otherwise, and screenSize is the diagonal in inches as a string.
     */
    private static JSONObject buildDeviceJson(String token, String uuid) throws JSONException {
        JSONObject json = new JSONObject();
        // access token
        json.put("token", token);
        json.put("os", "2");
        // OS 的版本
        json.put("osEdition", BaseApplication.instance.appConfig.osEdition);
        json.put("deviceType", DisplayUtils.isTablet() ? "2" : "1");
        // 设备型号
        json.put("deviceModel", Build.MODEL);
        json.put("screenSize", String.valueOf(DisplayUtils.getScreenDiagonalInches()));
        // 市场 id
        json.put("market", BaseApplication.instance.marketId);
        // app id
        json.put("appId", String.valueOf(1536815751));

        // oldToken is "" when AppPrefs.isNotVersion22() is true, and the caller's uuid otherwise.
        json.put("oldToken", AppPrefs.isNotVersion22() ? "" : uuid);

        json.put("v", DemoTool.socialETeemo());
        return json;
    }

    /**
     * Bare user body through the plain-body route, under method code 72925.
     */
    static HashMap<String, String> buildSyncParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72925");
        return params;
    }

    /**
     * Same as buildServiceParams without service fields: the caller's userId in the body, the
     * current user in the headers.
     */
    static HashMap<String, String> buildUserIdParams(int userId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserBaseJson(userId);
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72929");
        return params;
    }

    /**
     * No account exists yet, so X-UID and X-UT are "-1". putDeviceHeaders never reads
     * getCurrentUser(), so this works before login.
     */
    static HashMap<String, String> buildDeviceRegisterParams(String token, String uuid) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildDeviceJson(token, uuid);
        HashMap<String, String> params = new HashMap<>();
        putDeviceHeaders(params, "-1", "-1", json.toString(), "72901");
        return params;
    }

    public static HashMap<String, String> buildUpdateParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72983");
        return params;
    }

    /**
     * The phone number is sent as account and the number as code, with the user fields.
     */
    static HashMap<String, String> buildCodeVerifyParams(String phoneNum, String number) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("account", phoneNum);
        json.put("code", number);
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72952");
        return params;
    }

    /**
     * Same body as buildCountParams, but under method code 72927.
     */
    static HashMap<String, String> buildMessageIdParams(int messageId) throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        json.put("message_id", String.valueOf(messageId));
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72927");
        return params;
    }

    static HashMap<String, String> buildListParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72946");
        return params;
    }


    /**
     * The base body with "-1" user id and type, so neither the body nor the headers touch
     * getCurrentUser().
     */
    static HashMap<String, String> buildBaseParamsNoUser() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildBaseRequestJson();

        HashMap<String, String> params = new HashMap<>();
        putDeviceHeaders(params, "-1", "-1", json.toString(), "72902");
        return params;
    }

    /**
     * Bare user body through the putUserHeaders route, under method code 72984.
     */
    public static HashMap<String, String> buildNoticeParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72984");
        return params;
    }

    public static HashMap<String, String> buildConfigParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72955");
        return params;
    }

    /**
     * The body has no user fields, but putSecureUserHeaders still reads the current user's id and
     * type for the headers.
     */
    public static HashMap<String, String> buildTokenOnlyParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildBaseRequestJson();
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72959");
        return params;
    }
    /**
     * Bare user body through the plain-body route, under method code 72976.
     */
    public static HashMap<String, String> buildUserInfoParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72976");
        return params;
    }

    /**
     * Bare user body through the plain-body route, under method code 72981.
     */
    public static HashMap<String, String> buildStatusParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putSecureUserHeaders(params, json.toString(), "72981");
        return params;
    }

    /**
     * Bare user body through the putUserHeaders route, under method code 72919.
     */
    static HashMap<String, String> buildCheckParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72919");
        return params;
    }

    /**
     * Bare user body through the putUserHeaders route, under method code 72982.
     */
    public static HashMap<String, String> buildVersionParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72982");
        return params;
    }

    /**
     * Bare user body through the putUserHeaders route, under method code 72916.
     */
    static HashMap<String, String> buildHistoryParams() throws UnsupportedEncodingException, JSONException {
        JSONObject json = buildUserJson();
        HashMap<String, String> params = new HashMap<>();
        putUserHeaders(params, json.toString(), "72916");
        return params;
    }

}
