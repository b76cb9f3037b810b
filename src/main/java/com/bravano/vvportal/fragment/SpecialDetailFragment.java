package com.bravano.vvportal.fragment;

import android.os.Bundle;

/**
 * 专题详情（来自网页书或合作方的入口）
 */
public class SpecialDetailFragment extends DetailFragmentBase {

    public static SpecialDetailFragment newInstance(int bookId, int bookType, String bookName, String bookCover, long idDate, boolean fromWebBook, boolean fromHuawei) {
        Bundle args = detailArgs(bookId, bookType, bookName, bookCover, idDate);
        args.putBoolean("KEY_FROM_WEB_BOOK", fromWebBook);
        args.putBoolean("KEY_FROM_HUAWEI", fromHuawei);
        SpecialDetailFragment fragment = new SpecialDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
