package com.bravano.vvportal.course.ui;

import android.os.Bundle;
import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.course.ui.ppt.PPTPaintFragment;
import com.bravano.vvportal.fragment.ScreenFragment;
import com.bravano.vvportal.model.BookItem;

/**
 * 课程内容：课程名与课时数，可打开画笔在内容上标注
 */
public class CourseContentFragment extends ScreenFragment {

    public static CourseContentFragment newInstance(BookItem bookItem, int viewSkinMode) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_BOOK", bookItem);
        args.putInt("KEY_SKIN_MODE", viewSkinMode);
        CourseContentFragment fragment = new CourseContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private BookItem book() {
        return (BookItem) getArguments().getSerializable("KEY_BOOK");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_content;
    }

    @Override
    protected String getTitle() {
        return book().name;
    }

    @Override
    protected void bindContent(View root) {
        BookItem book = book();
        tvInfo.setText(getString(R.string.course_lesson_count, book.mediaList == null ? 0 : book.mediaList.size()));
        root.findViewById(R.id.btn_course_paint).setOnClickListener(v -> PPTPaintFragment.show(getChildFragmentManager(), R.id.fl_course_paint));
    }
}
