package com.bravano.vvportal.dict.report;

import static org.junit.Assert.assertEquals;

import com.bravano.vvportal.activity.BookStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    private String toastFor(boolean showList) {
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(ReportFragment.newInstance(showList, "c1"), "report").commitNow();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsListOrSubmitToast() {
        assertEquals("显示列表", toastFor(true));
        assertEquals("提交内容", toastFor(false));
    }
}
