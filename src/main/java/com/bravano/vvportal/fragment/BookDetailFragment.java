package com.bravano.vvportal.fragment;

import android.os.Bundle;

/**
 * 图书详情
 */
public class BookDetailFragment extends DetailFragmentBase {

    public static BookDetailFragment newInstance(int bookId, int bookType, String bookName, String bookCover, long idDate, int flag) {
        Bundle args = detailArgs(bookId, bookType, bookName, bookCover, idDate);
        args.putInt("KEY_FLAG", flag);
        BookDetailFragment fragment = new BookDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
