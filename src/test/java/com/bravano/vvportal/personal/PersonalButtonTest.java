package com.bravano.vvportal.personal;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.bravano.vvportal.activity.BookStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.syvevik.awBs2e4.R;

@RunWith(RobolectricTestRunner.class)
public class PersonalButtonTest {

    @Test
    public void messageButtonShowsAndHidesRedDot() {
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        PersonalButtonMessage button = new PersonalButtonMessage(activity, Robolectric.buildAttributeSet().build());
        View dot = button.findViewById(R.id.iv_personal_btn_red_dot);
        button.hideRedDot();
        assertEquals(View.GONE, dot.getVisibility());
        button.showRedDot();
        assertEquals(View.VISIBLE, dot.getVisibility());
    }
}
