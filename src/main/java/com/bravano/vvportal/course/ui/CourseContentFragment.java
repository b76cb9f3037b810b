package com.bravano.vvportal.course.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.adapter.lesson.LessonAdapter;
import com.bravano.vvportal.course.ui.ppt.PPTPaintFragment;
import com.bravano.vvportal.fragment.ScreenFragment;
import com.bravano.vvportal.listener.PlaylistListener;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaItem;

import java.util.ArrayList;

/**
 * 课程内容：课程名与课时数、课时列表（点击课时打开播放页从该课时播放），可打开画笔在内容上标注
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
        ArrayList<MediaItem> lessons = book.mediaList == null ? new ArrayList<>() : new ArrayList<>(book.mediaList);
        MediaItem.sortItems(lessons, 1, false);
        DownloadQueue course = new DownloadQueue(book.id, book.type, book.name, book.author, book.cover, "", book.updateTime, 0, lessons.size(), 0, lessons, null, 0, 0, "", "");
        RecyclerView rvLessons = root.findViewById(R.id.rv_course_lessons);
        rvLessons.setLayoutManager(new LinearLayoutManager(getContext()));
        rvLessons.setAdapter(new LessonAdapter(getContext(), book, course, false, new PlaylistListener() {
            @Override
            public void onPlaylistBack() {
            }

            @Override
            public void onLessonClick(int lessonNo) {
                MultimediaActivity.start(requireContext(), book, lessonNo);
            }
        }, () -> {
        }));
        root.findViewById(R.id.btn_course_paint).setOnClickListener(v -> PPTPaintFragment.show(getChildFragmentManager(), R.id.fl_course_paint));
    }
}
