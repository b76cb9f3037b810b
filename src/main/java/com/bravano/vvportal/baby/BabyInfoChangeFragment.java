package com.bravano.vvportal.baby;

import android.app.DatePickerDialog;
import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.bookset.DateFormats;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.fragment.ScreenFragment;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 宝宝信息：性别与出生日期。打开时向服务器取（72968，不带改动），点男孩/女孩、改出生日期时带上改动保存（72968），应答存库并记为 BaseApplication.babyInfo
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
        showBaby();
        setItems(Arrays.asList(getString(R.string.baby_boy), getString(R.string.baby_girl), getString(R.string.baby_birthday_edit)));
        lvItems.setOnItemClickListener((parent, view, position, id) -> {
            if (position < 2) {
                BabyInfo baby = copyBaby();
                baby.babySex = position + 1;
                request(baby, true);
            } else {
                pickBirthday();
            }
        });
        request(copyBaby(), false);
    }

    private void showBaby() {
        BabyInfo baby = BaseApplication.instance.babyInfo;
        if (baby != null && baby.babyBirthday != 0) {
            int gender = !baby.hasGender() ? R.string.baby_gender_unset : baby.isBoy() ? R.string.baby_boy : R.string.baby_girl;
            tvInfo.setText(getString(R.string.baby_info, getString(gender), DateFormats.getDateFormat().format(new Date(baby.babyBirthday))));
        }
    }

    private void pickBirthday() {
        Calendar calendar = Calendar.getInstance();
        BabyInfo current = BaseApplication.instance.babyInfo;
        if (current != null && current.babyBirthday != 0) calendar.setTimeInMillis(current.babyBirthday);
        new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day);
            BabyInfo baby = copyBaby();
            baby.babyBirthday = picked.getTimeInMillis();
            request(baby, true);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    // 当前的宝宝信息（还没有时为空白的，服务器只改带值的项）
    private static BabyInfo copyBaby() {
        BabyInfo b = BaseApplication.instance.babyInfo;
        int userId = BaseApplication.instance.getCurrentUser().id;
        return b == null ? new BabyInfo(userId, 0, 0, 0, 0, 0, "", "", "", null)
                : new BabyInfo(userId, b.userStage, b.userDueDate, b.userGestationalWeeks, b.babySex, b.babyBirthday,
                b.babyName, b.babyBloodType, b.getBabyRareDisease(), b.latestRecord);
    }

    // 取（fetchBabyInfo：信息与生长记录存库）或保存（getMyInfo：按应答记下宝宝信息）；完成后显示
    private void request(BabyInfo baby, boolean save) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.requestBabyInfo(baby, new ApiCallback() {
                    @Override
                    public void onSuccess(String body, Map<String, String> params) {
                        boolean ok;
                        try {
                            if (save) {
                                ok = ApiResponseParser.getMyInfo(body, params) == 1;
                            } else {
                                BabyInfo loaded;
                                try {
                                    loaded = ApiResponseParser.fetchBabyInfo(BookDbManager.getInstance().openDatabase(), body, params);
                                } finally {
                                    BookDbManager.getInstance().closeDatabase();
                                }
                                if (loaded != null) BaseApplication.instance.babyInfo = loaded;
                                ok = loaded != null;
                            }
                        } catch (Exception e) {
                            onError(e);
                            return;
                        }
                        show(ok);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.log(e);
                        show(false);
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    private void show(boolean ok) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (!isAdded()) return;
            if (ok) {
                showBaby();
            } else {
                tvInfo.setText(R.string.modify_fail);
            }
        });
    }
}
