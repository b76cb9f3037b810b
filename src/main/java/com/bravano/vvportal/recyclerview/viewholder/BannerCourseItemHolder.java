package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;

/**
 * 课程行：封面、课程名、课时数，最后一行不显示分隔线
 */
public class BannerCourseItemHolder extends RecyclerView.ViewHolder {
    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final TextView tvLessons;
    private final View divider;

    public BannerCourseItemHolder(View itemView) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_cover);
        tvName = itemView.findViewById(R.id.tv_name);
        tvLessons = itemView.findViewById(R.id.tv_course_lessons);
        divider = itemView.findViewById(R.id.v_course_divider);
    }

    public void bind(BookItem book, int position, int size) {
        TextViewUtils.setTextIfValid(tvName, BookSetUtils2.getDisplayTitle(book));
        TextViewUtils.setFormattedText(tvLessons, R.string.course_lesson_count, book.mediaList == null ? 0 : book.mediaList.size());
        ImageLoader2.loadCover(ivCover, ImageLoader2.getCoverUrl(book), book.type);
        divider.setVisibility(position == size - 1 ? View.GONE : View.VISIBLE);
    }
}
