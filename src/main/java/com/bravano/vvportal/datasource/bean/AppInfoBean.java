/*
 * Carries app configuration values in public fields, plus nested value types for contact details,
 * a schedule, file attachments, tabs, section items and menu entries. Most numeric fields are int
 * flags or codes. The nested helpers compare them with fixed values, such as 1 for a set flag on
 * attachments and section items. The validity check reads the system clock in seconds, so its
 * start and end times are treated as epoch seconds. MenuEntry.createMenu builds a menu from the
 * global application configuration rather than from this bean's fields, so it works without any
 * populated bean.
 */
package com.bravano.vvportal.datasource.bean;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bean.BaseInfoBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.syvevik.awBs2e4.R;

/**
 * Fields are set either directly after the no-argument constructor or all at once by the long
 * constructor, and nothing here validates or normalises them.
 */
public class AppInfoBean extends BaseInfoBean {

    public String appHtmlDomain;
    public int supportWXLogin;
    public String otherCoinName;
    public String tradingItemsUrl;

    public Contact contact;
    public Schedule schedule;
    public List<Attachment> attachments;

    public String assignmentUrl;
    public int assignmentStatus;

    public List<SectionItem> assignments;
    public int appMark;
    public int loginWay;
    public int orgStatus;
    public int quizStatus;
    public int gradeStatus;
    public int studentNumberStatus;
    public String userAgreementUrl;
    public String privacyPolicyUrl;
    public int maxSendCount;
    public int appAgreementPrivacyStatus;
    public String appAgreementPrivacyUrl;
    public String vipBookIcon;
    public String vipManualUrl;
    public String vipAgreementUrl;
    public String feedbackUrl;

    public int appTypeId;
    public int pageShowType;
    public int appScanningStatus;
    public int appMessageStatus;
    public String appBackColor;
    public String appLoginCoverUrl;
    public int appLoginPageStatus;
    public int appDisplayStyle;

    /**
     * Both version values are kept as strings, and no code in this class compares or parses them.
     */
    public String androidForceVersion;
    public String androidAdviceVersion;
    public int androidUpdateStatus;
    public String androidShareUrl;

    public int appSearchStatus;
    public String appSearchTipText;
    public int relOtherAppId;
    public int relOtherPageId;
    public int appChannelStatus;

    public int relOtherCompanyId;
    public int learningReportStatus;
    public String learningReportUrl;
    public int rechargeStatus;
    public List<Tab> tabs;
    /**
     * The initializer of 1 matters only for beans made with the no-argument constructor, because
     * the full constructor always overwrites this field with its argument.
     */
    public int showInAppWebViewStatus = 1;

    public List<MenuEntry> menuItems;

    /**
     * Every field keeps its Java default of null or 0, except showInAppWebViewStatus, which keeps
     * its initializer of 1.
     */
    public AppInfoBean() {

    }

    /**
     * Sends time, status and errorMessage to BaseInfoBean, then assigns the remaining arguments to
     * the fields of the same name. The lists and nested objects are stored as references, so later
     * changes to a passed list show through this bean.
     */
    public AppInfoBean(long time, int status, JSONObject errorMessage, int appId, int appTypeId, int pageShowType, int appScanningStatus, int appMessageStatus, String appBackColor, String appLoginCoverUrl, int appLoginPageStatus, int appDisplayStyle, String androidForceVersion, String androidAdviceVersion, int androidUpdateStatus, String androidShareUrl, int appSearchStatus, String appSearchTipText, int relOtherAppId, int relOtherPageId, int appChannelStatus, int relOtherCompanyId, int learningReportStatus, String learningReportUrl, int rechargeStatus, List<Tab> tabs, int showInAppWebViewStatus, String appHtmlDomain, int supportWXLogin, String otherCoinName, Contact contact, Schedule schedule, List<Attachment> attachments, String assignmentUrl, int assignmentStatus, List<SectionItem> assignments, int appMark, int quizStatus, int gradeStatus, int studentNumberStatus, String userAgreementUrl, String privacyPolicyUrl, String tradingItemsUrl, int maxSendCount, String feedbackUrl, List<MenuEntry> menuItems, int appAgreementPrivacyStatus, String appAgreementPrivacyUrl, String vipBookIcon, String vipManualUrl, String vipAgreementUrl, int loginWay, int orgStatus) {
        super(time, status, errorMessage);
        this.orgStatus = orgStatus;
        this.loginWay = loginWay;
        this.vipAgreementUrl = vipAgreementUrl;
        this.appAgreementPrivacyStatus = appAgreementPrivacyStatus;
        this.appAgreementPrivacyUrl = appAgreementPrivacyUrl;
        this.vipBookIcon = vipBookIcon;
        this.vipManualUrl = vipManualUrl;
        this.menuItems = menuItems;
        this.feedbackUrl = feedbackUrl;
        this.maxSendCount = maxSendCount;
        this.userAgreementUrl = userAgreementUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.tradingItemsUrl = tradingItemsUrl;
        this.gradeStatus = gradeStatus;
        this.studentNumberStatus = studentNumberStatus;
        this.quizStatus = quizStatus;
        this.appMark = appMark;
        this.appTypeId = appTypeId;
        this.pageShowType = pageShowType;
        this.appScanningStatus = appScanningStatus;
        this.appMessageStatus = appMessageStatus;
        this.appBackColor = appBackColor;
        this.appLoginCoverUrl = appLoginCoverUrl;
        this.appLoginPageStatus = appLoginPageStatus;
        this.appDisplayStyle = appDisplayStyle;
        this.androidForceVersion = androidForceVersion;
        this.androidAdviceVersion = androidAdviceVersion;
        this.androidUpdateStatus = androidUpdateStatus;
        this.androidShareUrl = androidShareUrl;
        this.appSearchStatus = appSearchStatus;
        this.appSearchTipText = appSearchTipText;
        this.relOtherAppId = relOtherAppId;
        this.relOtherPageId = relOtherPageId;
        this.appChannelStatus = appChannelStatus;
        this.relOtherCompanyId = relOtherCompanyId;
        this.learningReportStatus = learningReportStatus;
        this.learningReportUrl = learningReportUrl;
        this.rechargeStatus = rechargeStatus;
        this.tabs = tabs;
        this.showInAppWebViewStatus = showInAppWebViewStatus;
        this.appHtmlDomain = appHtmlDomain;
        this.supportWXLogin = supportWXLogin;
        this.otherCoinName = otherCoinName;
        this.contact = contact;
        this.schedule = schedule;
        this.attachments = attachments;
        this.assignmentUrl = assignmentUrl;
        this.assignmentStatus = assignmentStatus;
        this.assignments = assignments;
    }

    /**
     * Plain holder for three strings, with no checks for null or format.
     */
    public static class Contact {
        public String contactName;
        public String contactNumber;
        public String contactEmail;

        public Contact(String contactName, String contactNumber, String contactEmail) {
            this.contactName = contactName;
            this.contactNumber = contactNumber;
            this.contactEmail = contactEmail;
        }
    }

    /**
     * Plain holder; timestamp is a long while dayOfWeek and hour are ints, and no range is
     * enforced on any of them.
     */
    public static class Schedule {
        public int dayOfWeek;
        public int hour;
        public long timestamp;

        public Schedule(int dayOfWeek, int hour, long timestamp) {
            this.dayOfWeek = dayOfWeek;
            this.hour = hour;
            this.timestamp = timestamp;
        }

    }

    /**
     * Implements Serializable, as its nested Source does, so an attachment and its source can be
     * serialized together. Each of the three int flags counts as set only when it is exactly 1, so
     * 0, 2 or -1 all read as false.
     */
    public static class Attachment implements Serializable {
        public String fileName;
        public Source source;
        public long fileSize;
        public int downloadFlag;
        public int previewFlag;
        public int requiredFlag;
        public String url;
        public int fileType;

        public Attachment() {

        }

        public Attachment(String fileName, Source source, long fileSize, int downloadFlag, int previewFlag, int requiredFlag, String url, int fileType) {
            this.fileName = fileName;
            this.source = source;
            this.fileSize = fileSize;
            this.downloadFlag = downloadFlag;
            this.previewFlag = previewFlag;
            this.requiredFlag = requiredFlag;
            this.url = url;
            this.fileType = fileType;
        }

        /**
         * Returns true only when downloadFlag is 1; any other value, including 2, returns false.
         */
        public boolean isDownloadable() {
            return downloadFlag == 1;
        }

        public boolean isPreview() {
            return previewFlag == 1;
        }

        public boolean isRequired() {
            return requiredFlag == 1;
        }

        /**
         * Serializable so it can be serialized as part of its Attachment; host, path and token are
         * stored exactly as given.
         */
        public static class Source implements Serializable {
            public String host;
            public String path;
            public String token;

            public Source(String host, String path, String token) {
                this.host = host;
                this.path = path;
                this.token = token;
            }
        }
    }

    /**
     * The four is...Type checks each match one tabType code: 1, 3, 4 or 6. Any other value, such
     * as 2, makes all four return false.
     */
    public static class Tab {
        public int tabType;
        public String tabTitle;

        public Tab() {

        }

        public Tab(int tabType, String tabTitle, int param1, int param2) {
            this.tabType = tabType;
            this.tabTitle = tabTitle;
        }

        public boolean isLessonType() {
            return tabType == 6;
        }

        public boolean isExamType() {
            return tabType == 3;
        }

        public boolean isQuizType() {
            return tabType == 4;
        }

        public boolean isNoteType() {
            return tabType == 1;
        }
    }

    /**
     * Holds two int fields, enabled and enabledFlag, but isEnabled reads only enabledFlag, so
     * setting enabled alone does not change its result.
     */
    public static class SectionItem {
        public int enabled;
        public String name;
        public int type;
        public int sortOrder;
        public int enabledFlag;
        public ValidityPeriod validity;
        public Bounds bounds;
        public Dimension dimension;
        public String label;

        public SectionItem() {

        }

        public SectionItem(int enabled, String name, int type, int sortOrder, int enabledFlag, ValidityPeriod validity, Bounds bounds, Dimension dimension, String label) {
            this.enabled = enabled;
            this.name = name;
            this.type = type;
            this.sortOrder = sortOrder;
            this.enabledFlag = enabledFlag;
            this.validity = validity;
            this.bounds = bounds;
            this.dimension = dimension;
            this.label = label;
        }

        /**
         * For example, enabledFlag 1 gives true, while enabledFlag 0 with enabled 1 still gives
         * false.
         */
        public boolean isEnabled() {
            return enabledFlag == 1;
        }

        /**
         * Exactly four type codes count as video: 7, 9, 11 and 13. Type 8 or type 12, for example,
         * returns false.
         */
        public boolean isVideoType() {
            return type == 7 ||
                    type == 9 ||
                    type == 11 ||
                    type == 13;
        }

        /**
         * No check ensures min is less than or equal to max.
         */
        public static class Bounds {
            public int min;
            public int max;

            public Bounds(int min, int max) {
                this.min = min;
                this.max = max;
            }

        }

        /**
         * Width and height are stored as given; zero or negative values are not rejected.
         */
        public static class Dimension {
            public int width;
            public int height;

            public Dimension(int width, int height) {
                this.width = width;
                this.height = height;
            }

        }

        /**
         * Only isRecurring uses kind, treating 2 as recurring; isInPeriod ignores kind and tests
         * only the two times.
         */
        public static class ValidityPeriod {
            public int kind;
            public long startTime;
            public long endTime;

            public ValidityPeriod(int kind, long startTime, long endTime) {
                this.kind = kind;
                this.startTime = startTime;
                this.endTime = endTime;
            }

            /**
             * Dividing the millisecond clock by 1000 gives epoch seconds, so startTime and endTime
             * must also be in seconds for the comparison to mean anything.
             */
            public boolean isInPeriod() {
                long nowTimeInSecond = System.currentTimeMillis() / 1000;
                // A window counts only when both ends are non-negative and the end is not before
                // the start; otherwise the result is always false. Example: start 100 and end 200
                // give true at now 150 and also at 200, since both ends are inclusive. Start 200
                // and end 100 give false at any time.
                if (startTime >= 0 && endTime >= 0 && endTime >= startTime) {
                    return nowTimeInSecond >= startTime && nowTimeInSecond <= endTime;
                } else {
                    return false;
                }
            }

            public boolean isRecurring() {
                return kind == 2;
            }
        }
    }

    public static class MenuEntry {
        public int menuType;
        public String label;
        public int count;
        public String iconName;

        public MenuEntry(int menuType, String label, int count, String iconName) {
            this.menuType = menuType;
            this.label = label;
            this.count = count;
            this.iconName = iconName;
        }

        /**
         * Builds a new list on each call, in a fixed order, taking labels from string resources
         * through the application instance and feature switches from its appConfig. Every entry
         * gets count 0 and a null icon name. The shelf (1), purchase record (6), notes (4),
         * settings (2) and feedback (14) entries are added on every call.
         */
        public static List<MenuEntry> createMenu() {
            ArrayList<MenuEntry> menuEntries = new ArrayList<>();
            String text;
            int valueType;

            // Mode 9 adds the organisation entry, type 9, as the first item, ahead of the shelf.
            if(BaseApplication.instance.appConfig.mode == 9){
                text = BaseApplication.instance.getString(R.string.my_org);
                valueType = 9;
                menuEntries.add(new MenuEntry(valueType, text, 0, null));
            }

            text = BaseApplication.instance.getString(R.string.my_shelf);
            valueType = 1;
            menuEntries.add(new MenuEntry(valueType, text, 0, null));

            text = BaseApplication.instance.getString(R.string.purchase_record);
            valueType = 6;
            menuEntries.add(new MenuEntry(valueType, text, 0, null));

            // The exam entry, type 3, gets an empty label instead of a resource string and sits
            // between purchase record and notes.
            if (BaseApplication.instance.appConfig.showExamFlag == 1) {
                menuEntries.add(new MenuEntry(3, "", 0, null));
            }

            text = BaseApplication.instance.getString(R.string.my_notes);
            valueType = 4;
            menuEntries.add(new MenuEntry(valueType, text, 0, null));

            text = BaseApplication.instance.getString(R.string.settings);
            valueType = 2;
            menuEntries.add(new MenuEntry(valueType, text, 0, null));

            // When this check passes, the question-and-answer entry, type 5, goes directly after
            // settings.
            if(BaseApplication.instance.appConfig != null && BaseApplication.instance.appConfig.isShowQATab()) {//存在问答板块
                text = BaseApplication.instance.getString(R.string.question_answer);
                valueType = 5;
                menuEntries.add(new MenuEntry(valueType, text, 0, null));
            }

            if(BaseApplication.instance.appConfig.showAlbumFlag == 1) { //存在相册板块
                text = BaseApplication.instance.getString(R.string.album);
                valueType = 12;
                menuEntries.add(new MenuEntry(valueType, text, 0, null));
            }

            if(BaseApplication.instance.appConfig.isShowCollectTab()){ //存在收藏界面
                text = BaseApplication.instance.getString(R.string.my_favorites);
                valueType = 13;
                menuEntries.add(new MenuEntry(valueType, text, 0, null));
            }

            // The classroom entry, type 11, comes after favourites, type 13, so the list order
            // does not follow the type numbers.
            if (BaseApplication.instance.appConfig.isShowClassTab()) {
                text = BaseApplication.instance.getString(R.string.my_classroom);
                valueType = 11;
                menuEntries.add(new MenuEntry(valueType, text, 0, null));
            }

            // Feedback is added last on every call. Example: mode 9, exam flag 1 and every
            // optional check passing give types 9, 1, 6, 3, 4, 2, 5, 12, 13, 11, 14. With none of
            // them met, the list is 1, 6, 4, 2, 14.
            text = BaseApplication.instance.getString(R.string.feedback);
            valueType = 14;
            menuEntries.add(new MenuEntry(valueType, text, 0, null));

            return menuEntries;
        }
    }
}
