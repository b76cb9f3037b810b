package com.bravano.vvportal.loader;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerUtilsTest {

    @Test
    public void durationShowsMinutesAndSeconds() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        PlayerUtils.showDuration(tv, 5999);
        assertEquals("00:05", tv.getText().toString());
        PlayerUtils.showDuration(tv, 65000);
        assertEquals("01:05", tv.getText().toString());
        // 超过一小时仍按分钟计
        PlayerUtils.showDuration(tv, 3725000);
        assertEquals("62:05", tv.getText().toString());
    }
}
