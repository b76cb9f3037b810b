package com.bravano.vvportal.datasource.bean;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bean.BaseInfoBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.syvevik.awBs2e4.R;

public class AppInfoBean extends BaseInfoBean {

    public String extraUrl;
    public int searchFlag;
    public String contactPhone;
    public String bottomColor;

    public Contact contact;
    public Schedule schedule;
    public List<Attachment> attachments;

    public String notice;
    public int noticeVersion;

    public List<SectionItem> categories;
    public int orientation;
    public int appKind;
    public int appStyle;
    public int maxSize;
    public int layoutType;
    public int tabCount;
    public String themeColor;
    public String navColor;
    public int columns;
    public int sortOrder;
    public String coverUrl;
    public String summary;
    public String description;
    public String title;
    public String logoUrl;

    public int loginType;
    public int statusBar;
    public int fontSize;
    public int showNav;
    public String customUrl;
    public String signature;
    public int splashType;
    public int screenMode;

    public String appKey;
    public String appSecret;
    public int channel;
    public String packageName;

    public int sceneId;
    public String bannerUrl;
    public int bannerType;
    public int bannerRange;
    public int bannerInterval;

    public int shareType;
    public int shareFlag;
    public String shareUrl;
    public int enableLoad;
    public List<Tab> tabs;
    public int showMode = 1;

    public List<MenuEntry> menuItems;

    public AppInfoBean() {

    }

    public AppInfoBean(long activeTime, int sid, JSONObject attachContent, int statusFlag, int loginType, int statusBar, int fontSize, int showNav, String customUrl, String signature, int splashType, int screenMode, String appKey, String appSecret, int channel, String packageName, int sceneId, String bannerUrl, int bannerType, int bannerRange, int bannerInterval, int shareType, int shareFlag, String shareUrl, int enableLoad, List<Tab> tabs, int showMode, String extraUrl, int searchFlag, String contactPhone, Contact contact, Schedule schedule, List<Attachment> attachments, String notice, int noticeVersion, List<SectionItem> categories, int orientation, int maxSize, int layoutType, int tabCount, String themeColor, String navColor, String bottomColor, int columns, String logoUrl, List<MenuEntry> menuItems, int sortOrder, String coverUrl, String summary, String description, String title, int appKind, int appStyle) {
        super(activeTime, sid, attachContent);
        this.appStyle = appStyle;
        this.appKind = appKind;
        this.title = title;
        this.sortOrder = sortOrder;
        this.coverUrl = coverUrl;
        this.summary = summary;
        this.description = description;
        this.menuItems = menuItems;
        this.logoUrl = logoUrl;
        this.columns = columns;
        this.themeColor = themeColor;
        this.navColor = navColor;
        this.bottomColor = bottomColor;
        this.layoutType = layoutType;
        this.tabCount = tabCount;
        this.maxSize = maxSize;
        this.orientation = orientation;
        this.loginType = loginType;
        this.statusBar = statusBar;
        this.fontSize = fontSize;
        this.showNav = showNav;
        this.customUrl = customUrl;
        this.signature = signature;
        this.splashType = splashType;
        this.screenMode = screenMode;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.channel = channel;
        this.packageName = packageName;
        this.sceneId = sceneId;
        this.bannerUrl = bannerUrl;
        this.bannerType = bannerType;
        this.bannerRange = bannerRange;
        this.bannerInterval = bannerInterval;
        this.shareType = shareType;
        this.shareFlag = shareFlag;
        this.shareUrl = shareUrl;
        this.enableLoad = enableLoad;
        this.tabs = tabs;
        this.showMode = showMode;
        this.extraUrl = extraUrl;
        this.searchFlag = searchFlag;
        this.contactPhone = contactPhone;
        this.contact = contact;
        this.schedule = schedule;
        this.attachments = attachments;
        this.notice = notice;
        this.noticeVersion = noticeVersion;
        this.categories = categories;
    }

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

        public boolean isDownloadable() {
            return downloadFlag == 1;
        }

        public boolean isPreview() {
            return previewFlag == 1;
        }

        public boolean isRequired() {
            return requiredFlag == 1;
        }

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

        public boolean isEnabled() {
            return enabledFlag == 1;
        }

        public boolean isVideoType() {
            return type == 7 ||
                    type == 9 ||
                    type == 11 ||
                    type == 13;
        }

        public static class Bounds {
            public int min;
            public int max;

            public Bounds(int min, int max) {
                this.min = min;
                this.max = max;
            }

        }

        public static class Dimension {
            public int width;
            public int height;

            public Dimension(int width, int height) {
                this.width = width;
                this.height = height;
            }

        }

        public static class ValidityPeriod {
            public int kind;
            public long startTime;
            public long endTime;

            public ValidityPeriod(int kind, long startTime, long endTime) {
                this.kind = kind;
                this.startTime = startTime;
                this.endTime = endTime;
            }

            public boolean isInPeriod() {
                long nowTimeInSecond = System.currentTimeMillis() / 1000;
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

        public static List<MenuEntry> createMenu() {
            ArrayList<MenuEntry> menuEntries = new ArrayList<>();
            String text;
            int valueType;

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

            if (BaseApplication.instance.appConfig.showExamFlag == 1) {
                menuEntries.add(new MenuEntry(3, "", 0, null));
            }

            text = BaseApplication.instance.getString(R.string.my_notes);
            valueType = 4;
            menuEntries.add(new MenuEntry(valueType, text, 0, null));

            text = BaseApplication.instance.getString(R.string.settings);
            valueType = 2;
            menuEntries.add(new MenuEntry(valueType, text, 0, null));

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

            if (BaseApplication.instance.appConfig.isShowClassTab()) {
                text = BaseApplication.instance.getString(R.string.my_classroom);
                valueType = 11;
                menuEntries.add(new MenuEntry(valueType, text, 0, null));
            }

            text = BaseApplication.instance.getString(R.string.feedback);
            valueType = 14;
            menuEntries.add(new MenuEntry(valueType, text, 0, null));

            return menuEntries;
        }
    }
}
