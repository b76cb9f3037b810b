package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.GradeBook;

/**
 * 分类列表的点击：一级分类（child 为 null）或其二级分类
 */
public interface CategoryListener {
    void onCategoryClick(BookGroup group, GradeBook child);
}
