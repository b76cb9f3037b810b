/*
 * Binds one classroom to a card showing its name, teacher and member count, plus an "over" marker
 * once its end time has passed. Each course gets one inflated row with its cover, name, author and
 * reading progress. Course rows are rebuilt on every bind. Clicking a row posts a
 * ClassroomCourseClickEvent that carries the course and its classroom.
 */
package com.bravano.vvportal.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.GroupViewUtils;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.event.ClassroomCourseClickEvent;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.GradeBookItem;
import com.bravano.vvportal.model.GradeInfo;
import com.bravano.vvportal.record.RecordHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClassroomHolder extends RecyclerView.ViewHolder {
    private final LayoutInflater inflater;
    @BindView(R.id.group_classroom_title)
    View groupTitle;
    @BindView(R.id.group_classroom)
    View groupBG;
    @BindView(R.id.ept_classroom)
    View eptView;
    @BindView(R.id.group_classroom_course)
    LinearLayout groupCourse;
    @BindView(R.id.tv_class_data_name)
    TextView tvClassName;
    @BindView(R.id.tv_class_data_name_over)
    TextView tvClassNameOver;
    @BindView(R.id.tv_class_data_author)
    TextView tvClassAuthor;
    @BindView(R.id.tv_class_data_stu_count)
    TextView tvClassStuCount;

    public ClassroomHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
        // The inflater comes from the application context, so creating a holder needs no reference
        // to the activity.
        inflater = LayoutInflater.from(BaseApplication.instance);
        GroupViewUtils.setElevation(groupBG, 4);
    }

    /**
     * gradeInfo must be non-null; a null or empty books list shows the empty view in place of
     * course rows.
     */
    public void bindData(final GradeInfo gradeInfo) {
        List<GradeBookItem> courseList = gradeInfo.books;
        if (courseList == null || courseList.isEmpty()) {
            eptView.setVisibility(View.VISIBLE);
            groupCourse.setVisibility(View.GONE);
        } else {
            eptView.setVisibility(View.GONE);
            groupCourse.setVisibility(View.VISIBLE);
            // A recycled holder still has the previous classroom's rows, so they are removed
            // before new ones are added.
            groupCourse.removeAllViews();
            for (GradeBookItem bookItem : gradeInfo.books) {
                View courseView = inflater.inflate(R.layout.holder_classroom_course, groupCourse, false);
                // The item rides on the view's tag and is read back in the click listener, while
                // the classroom comes from the captured gradeInfo.
                courseView.setTag(bookItem);
                courseView.setOnClickListener(v -> {
                    GradeBookItem clickedItem = (GradeBookItem) v.getTag();
                    if (clickedItem != null)
                        EventBus.getDefault().post(new ClassroomCourseClickEvent(clickedItem, gradeInfo));
                });
                TextView tvCourseName = courseView.findViewById(R.id.tv_class_data_course_name);
                TextView tvCourseAuthor = courseView.findViewById(R.id.tv_class_data_course_author);
                ImageView ivCourseCover = courseView.findViewById(R.id.iv_class_data_course_cover);
                RoundRectProgressBar rrpbProgress = courseView.findViewById(R.id.rrpb_classroom_record_pro);
                TextView tvProgress = courseView.findViewById(R.id.tv_classroom_record_pro);
                // Zero or negative progress hides both the bar and the text. Otherwise the value
                // is scaled by 100 for the bar, e.g. 0.35 becomes 35.
                if (bookItem.progress <= 0) {
                    rrpbProgress.setVisibility(View.GONE);
                    tvProgress.setVisibility(View.GONE);
                } else {
                    rrpbProgress.setVisibility(View.VISIBLE);
                    tvProgress.setVisibility(View.VISIBLE);
                    RecordHelper.setProgressText(bookItem.progress, tvProgress);
                    rrpbProgress.setProgress((float) (bookItem.progress * 100));
                }
                ImageLoader2.loadImage(ivCourseCover, ivCourseCover, ImageLoader2.getCoverUrl(bookItem.companyId,
                        bookItem.companyIdentifier, bookItem.bookIdentifier, bookItem.bookCover),
                        -2);
                TextViewUtils.setTextIfValid(tvCourseName, bookItem.bookName);
                TextViewUtils.setTextIfValid(tvCourseAuthor, bookItem.bookAuthor);
                // Rows are appended in the order of gradeInfo.books.
                groupCourse.addView(courseView);
            }
        }
        TextViewUtils.setTextIfValid(tvClassName, gradeInfo.name);
        // Teacher name and member count are formatted into string resources rather than shown raw.
        tvClassAuthor.setText(BaseApplication.instance.getString(R.string.classroom_name, gradeInfo.teacherName));
        tvClassStuCount.setText(BaseApplication.instance.getString(R.string.classroom_stu_count, gradeInfo.memberCount));
        // Integer division drops the milliseconds, e.g. 1700000000999 ms becomes 1700000000 s.
        long currentSecond = System.currentTimeMillis() / 1000;
        // the end time is in seconds; past it the classroom is shown as over
        if (currentSecond > gradeInfo.periodEnd) {
            // Reached only when the current second is strictly past periodEnd; a classroom whose
            // end equals the current second still shows as running.
            tvClassNameOver.setVisibility(View.VISIBLE);
            groupTitle.setBackgroundResource(R.drawable.shape_classroom_title_disable);
        } else {
            tvClassNameOver.setVisibility(View.GONE);
            groupTitle.setBackgroundResource(R.drawable.shape_classroom_title);
        }
    }
}
