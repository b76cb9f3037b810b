package com.bravano.vvportal.baby;

import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.bookset.DateFormats;
import com.bravano.vvportal.fragment.ScreenFragment;

import java.util.Date;

/**
 * 宝宝信息：性别与出生日期
 */
public class BabyInfoChangeFragment extends ScreenFragment {

    public static BabyInfoChangeFragment newInstance() {
        return new BabyInfoChangeFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.screen_baby);
    }

    @Override
    protected void bindContent(View root) {
        BabyInfo baby = BaseApplication.instance.babyInfo;
        if (baby != null && baby.babyBirthday != 0) {
            int gender = !baby.hasGender() ? R.string.baby_gender_unset : baby.isBoy() ? R.string.baby_boy : R.string.baby_girl;
            tvInfo.setText(getString(R.string.baby_info, getString(gender), DateFormats.getDateFormat().format(new Date(baby.babyBirthday))));
        }
    }
}
