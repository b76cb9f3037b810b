/*
 * Holds one baby growth measurement (weight, height and head) taken at a timestamp, and derives
 * its display data when it is built: a formatted date, a month age from the app-wide baby info,
 * and grey-tailed text for each value. Records sort newest first. Parceling writes only the six
 * raw fields. The parcel constructor reads them back in the same order and reruns populate, so
 * derived fields are rebuilt from the app state at that moment rather than copied.
 */
package com.bravano.vvportal.baby.growth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.util.Pair;

import cn.syvevik.app.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.DateFormats;
import com.bravano.vvportal.dialog.DisplayUtils;

import java.util.Date;

public class BabyGrowthRecord implements Comparable<BabyGrowthRecord>, Parcelable {

    public int id;
    public int type;
    public double weight;
    public double height;
    public double head;
    public long timestamp;

    public String monthText;
    public int monthAge;
    public float monthFraction;
    public String dateText;

    public SpannableString weightSpan;
    public SpannableString heightSpan;
    public SpannableString headSpan;

    public BabyGrowthRecord(int id, int type,  double weight, double height, double head, long timestamp) {
        this.id = id;
        this.type = type;

        this.weight = weight;
        this.height = height;
        this.head = head;

        this.timestamp = timestamp;

        populate(weight, height, head, timestamp);
    }

    //计算日期，月龄等数据
    private void populate(double weight, double height, double head, long timestamp){
        this.dateText = DateFormats.getDateFormat().format(new Date(timestamp));
        // With no baby info loaded, monthAge and monthFraction keep their current values, which
        // are 0 for a new object, and monthText then shows month 0.
        if (BaseApplication.instance.babyInfo != null){
            Pair<Integer, Float> p = DisplayUtils.getMonthDiffWithFraction(
                    BaseApplication.instance.babyInfo.userGestationalWeeks,
                    BaseApplication.instance.babyInfo.babyBirthday,
                    timestamp);
            this.monthAge = p.first;
            this.monthFraction = p.second;
        }

        this.monthText = BaseApplication.instance.getString(R.string.baby_month_normal, monthAge);

        // A non-positive height, for example 0, selects the baby_info_cm3 string instead of a
        // formatted number. Weight and head below follow the same rule, and head reuses the
        // centimetre strings.
        this.heightSpan = unitSpan(height > 0 ?
                BaseApplication.instance.getString(R.string.baby_info_cm, height) :
                BaseApplication.instance.getString(R.string.baby_info_cm3));

        this.weightSpan = unitSpan(weight > 0 ?
                BaseApplication.instance.getString(R.string.baby_info_kg, weight) :
                BaseApplication.instance.getString(R.string.baby_info_kg3));

        this.headSpan = unitSpan(head > 0 ?
                BaseApplication.instance.getString(R.string.baby_info_cm, head) :
                BaseApplication.instance.getString(R.string.baby_info_cm3)
                );
    }

    //为某个字符串加上颜色
    private SpannableString unitSpan(String s){
        // Colours only the final two characters with c_999999. For example, a six-character string
        // gets the span over indices 4 to 6. A null string, or one of two characters or fewer,
        // yields an empty span, so its text is not shown at all.
        if (s != null && s.length() > 2){
            int color = BaseApplication.instance.getResources().getColor(R.color.c_999999);
            SpannableString span = new SpannableString(s);
            span.setSpan(new ForegroundColorSpan(color), s.length() - 2, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }else{
            return new SpannableString("");
        }
    }

    // 倒序
    @Override
    public int compareTo(BabyGrowthRecord o) {
        // The arguments are swapped to get a descending order: with this=100 and o=200, the result
        // is positive, so the newer record sorts first.
        return Long.compare(o.timestamp, this.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the parcel constructor. Derived text and
        // spans are not written.
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeDouble(this.weight);
        dest.writeDouble(this.height);
        dest.writeDouble(this.head);
        dest.writeLong(this.timestamp);
    }

    /**
     * All six fields must be assigned before populate runs, because populate formats these values.
     */
    protected BabyGrowthRecord(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.weight = in.readDouble();
        this.height = in.readDouble();
        this.head = in.readDouble();
        this.timestamp = in.readLong();
        populate(weight, height, head, timestamp);
    }

    /**
     * Android uses this to rebuild records from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<BabyGrowthRecord> CREATOR = new Parcelable.Creator<BabyGrowthRecord>() {
        @Override
        public BabyGrowthRecord createFromParcel(Parcel source) {
            return new BabyGrowthRecord(source);
        }

        @Override
        public BabyGrowthRecord[] newArray(int size) {
            return new BabyGrowthRecord[size];
        }
    };
}
