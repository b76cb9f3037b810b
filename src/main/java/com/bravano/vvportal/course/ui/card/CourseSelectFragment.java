package com.bravano.vvportal.course.ui.card;

import android.os.Bundle;
import android.view.View;

import com.bravano.vvportal.fragment.ScreenFragment;
import com.bravano.vvportal.model.BookItem;

/**
 * 选课：课程名，下面是所给的相关课程与章节
 */
public class CourseSelectFragment extends ScreenFragment {

    public static CourseSelectFragment newInstance(BookItem bookItem, String bookCover, String bookRelate, String bookChapter) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_BOOK", bookItem);
        args.putString("KEY_RELATE", bookRelate);
        args.putString("KEY_CHAPTER", bookChapter);
        CourseSelectFragment fragment = new CourseSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return ((BookItem) getArguments().getSerializable("KEY_BOOK")).name;
    }

    @Override
    protected void bindContent(View root) {
        tvInfo.setText(getArguments().getString("KEY_RELATE") + "\n" + getArguments().getString("KEY_CHAPTER"));
    }
}
