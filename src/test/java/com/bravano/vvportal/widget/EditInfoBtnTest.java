package com.bravano.vvportal.widget;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.activity.BookStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.syvevik.awBs2e4.R;

@RunWith(RobolectricTestRunner.class)
public class EditInfoBtnTest {

    @Test
    public void inflatedRowShowsTextsAndTogglesArrow() {
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        EditInfoBtn btn = (EditInfoBtn) LayoutInflater.from(activity).inflate(R.layout.layout_eib, null);
        btn.setTV1("部门");
        btn.setTV2(R.string.app_name);
        assertEquals("部门", ((TextView) btn.findViewById(R.id.tv_edit_info_btn1)).getText().toString());
        assertEquals(activity.getString(R.string.app_name), ((TextView) btn.findViewById(R.id.tv_edit_info_btn2)).getText().toString());
        View arrow = btn.findViewById(R.id.arrow_edit_info_btn);
        btn.hideArrow();
        assertEquals(View.GONE, arrow.getVisibility());
        btn.showArrow();
        assertEquals(View.VISIBLE, arrow.getVisibility());
    }

    @Test
    public void rowMadeInCodeShowsItsText() {
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        EditInfoBtn btn = new EditInfoBtn(activity);
        btn.setTV1("部门");
        btn.hideArrow();
        assertEquals("部门", ((TextView) btn.findViewById(R.id.tv_edit_info_btn1)).getText().toString());
        assertEquals(View.GONE, btn.findViewById(R.id.arrow_edit_info_btn).getVisibility());
    }
}
