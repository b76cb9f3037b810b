package com.bravano.vvportal.pdf;

import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.viewer.book.data.MenuData;

/**
 * 书籍阅读页
 */
public class BookActivity extends BaseActivity {

    public MenuData menuData = new MenuData();

    @Override
    public boolean isReaderActivity() {
        return true;
    }
}
