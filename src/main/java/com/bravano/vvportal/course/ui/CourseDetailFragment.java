package com.bravano.vvportal.course.ui;

import com.bravano.vvportal.fragment.DetailFragmentBase;

/**
 * 课程详情
 */
public class CourseDetailFragment extends DetailFragmentBase {

    public static CourseDetailFragment newInstance(int bookId, int bookType, String bookName, String bookCover, long idDate) {
        CourseDetailFragment fragment = new CourseDetailFragment();
        fragment.setArguments(detailArgs(bookId, bookType, bookName, bookCover, idDate));
        return fragment;
    }
}
