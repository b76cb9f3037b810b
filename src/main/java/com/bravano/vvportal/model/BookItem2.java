/*
 * A serializable record of one item's fields, filled by a single constructor, with small
 * predicates that test its type, state and promotion codes. The constructor also formats endTime
 * (epoch seconds) once into a localized expiry string that getEndDateText returns. unionId and
 * loginTime are not set by the constructor and keep their defaults until assigned directly.
 * loadAvatar depends on the application's current user rather than on this item.
 */
package com.bravano.vvportal.model;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.syvevik.awBs2e4.R;

import com.blankj.utilcode.util.StringUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.image.ImageLoader2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BookItem2 implements Serializable {
    public String extraInfo;
    public String statusText;
    public String name;
    public int id;
    public int level;
    public int type;
    public int subType;
    public String tag;
    public String tag2;
    public String description;
    public String url;
    public String remark;
    public int flag;
    public long price;
    public int state;
    public long size;
    public double rate;
    public String path;
    public long timestamp;
    public String cover;
    public String endDateText;
    public long startTime;
    public long endTime;
    public int promoEnabled;
    // 第三方账号的 unionid（绑定手机号时带给服务器）
    public String unionId;
    public long loginTime;

    public BookItem2(int id, int bookType, int bookSubType, long price, double rate, String description,
                     String url, String remark, String path, String tag, String tag2, String statusText,
                     int flag, int level, long size, int state, String name, int promoEnabled,
                     long startTime, long endTime, String cover, long timestamp) {
        this.timestamp = timestamp;
        this.cover = cover;
        // endTime is in seconds and is multiplied by 1000 for Date, so endTime 90 becomes
        // Date(90000); when endTime is 0, endDateText stays null and getEndDateText returns null.
        if (endTime != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(StringUtils.getString(R.string.date_time_format), Locale.getDefault());
            this.endDateText = BaseApplication.instance.getString(R.string.expire_date, sdf.format(new Date(endTime * 1000)));
        }
        this.promoEnabled = promoEnabled;
        this.startTime = startTime;
        this.endTime = endTime;
        this.name = name;
        this.state = state;
        this.id = id;
        this.description = description;
        this.type = bookType;
        this.subType = bookSubType;
        this.price = price;
        this.rate = rate;
        this.url = url;
        this.remark = remark;
        this.path = path;
        this.tag = tag;
        this.tag2 = tag2;
        this.statusText = statusText;
        this.flag = flag;
        this.level = level;
        this.size = size;
    }

    public String getEndDateText() {
        return endDateText;
    }

    /**
     * Does nothing when no current user is set. The type tested is the current user's, not this
     * item's: a current user of type 2 gets an empty URL, and any other type gets
     * ImageLoader2.getAvatarUrl(), with defRes as the default resource.
     */
    public void loadAvatar(Fragment fragment, ImageView avatarView) {
        int defRes = BookSetUtils2.getUserAvatarRes();
        if (BaseApplication.instance.getCurrentUser() != null) {
            ImageLoader2.loadAvatar(defRes, fragment,
                    avatarView, BaseApplication.instance.getCurrentUser().type == 2 ? "" : ImageLoader2.getAvatarUrl());
        }
    }

    /**
     * Tests the same code 2 that loadAvatar checks on the current user.
     */
    public boolean isGuest() {
        return type == 2;
    }

    // 账号用户（类型 1）有密码可改
    public boolean canModifyPassword() {
        return type == 1;
    }

    // 第三方登录的用户（QQ 3、微信 4、5）可以绑定手机号
    public boolean canBindAccount() {
        return type == 3 || type == 4 || type == 5;
    }

    public boolean isStateOne() {
        return state == 1;
    }

    /**
     * Bounds are epoch seconds and inclusive, and a 0 bound disables the promotion. With startTime
     * 100, endTime 200 and promoEnabled 1, now 200 gives true and now 201 gives false.
     */
    public boolean isPromoActive() {
        long now = System.currentTimeMillis() / 1000;
        return startTime != 0 && endTime != 0 && now >= startTime && now <= endTime && promoEnabled == 1;
    }

    public boolean isTypeOne() {
        return type == 1;
    }

    public boolean isTypeFive() {
        return type == 5;
    }
}
