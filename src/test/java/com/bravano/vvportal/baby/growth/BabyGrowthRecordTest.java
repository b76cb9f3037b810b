package com.bravano.vvportal.baby.growth;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.bravano.vvportal.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BabyGrowthRecordTest {

    private static long date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 12, 0);
        return c.getTimeInMillis();
    }

    private BabyGrowthRecord record(int gestationalWeeks, long birthday, long measured) {
        BabyInfo baby = new BabyInfo(1, 2, 0, gestationalWeeks, 1, birthday, "", "", "", null);
        BaseApplication.instance.babyInfo = baby;
        return new BabyGrowthRecord(1, 1, 7.5, 0, 41, measured);
    }

    @Test
    public void recordShowsMonthAgeAndValues() {
        BabyGrowthRecord r = record(40, date(2020, 1, 15), date(2020, 7, 15));
        assertEquals(6, r.monthAge);
        assertEquals("6个月", r.monthText);
        assertEquals("2020-07-15", r.dateText);
        assertEquals("7.5kg", r.weightSpan.toString());
        assertEquals("--cm", r.heightSpan.toString());
    }

    @Test
    public void prematureBabyGetsCorrectedAge() {
        assertEquals(5, record(33, date(2020, 1, 15), date(2020, 7, 15)).monthAge);
    }

    @Test
    public void monthNotYetCompletedIsNotCounted() {
        assertEquals(0, record(40, date(2020, 3, 5), date(2020, 3, 15)).monthAge);
        assertEquals(11, record(40, date(2020, 1, 20), date(2021, 1, 10)).monthAge);
        assertEquals(12, record(40, date(2020, 1, 10), date(2021, 1, 20)).monthAge);
    }

    @Test
    public void recordPassedThroughAParcelKeepsItsTexts() {
        Parcel parcel = Parcel.obtain();
        record(40, date(2020, 1, 15), date(2020, 7, 15)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BabyGrowthRecord r = BabyGrowthRecord.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(6, r.monthAge);
        assertEquals("2020-07-15", r.dateText);
        assertEquals("7.5kg", r.weightSpan.toString());
    }
}
