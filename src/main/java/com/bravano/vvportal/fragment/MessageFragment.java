package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.model.Chapter;

import java.util.ArrayList;

/**
 * 消息：当前用户收到的消息标题
 */
public class MessageFragment extends ScreenFragment {

    public static MessageFragment newInstance(boolean independent, boolean isBox) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_INDEPENDENT", independent);
        args.putBoolean("KEY_IS_BOX", isBox);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_message);
    }

    @Override
    protected void bindContent(View root) {
        ArrayList<String> titles = new ArrayList<>();
        BookItem2 user = BaseApplication.instance.getCurrentUser();
        if (user != null) {
            try {
                for (Chapter message : ContentDao.getInstance().loadMessages(BookDbManager.getInstance().openDatabase(),
                        DbConnectionManager.getInstance().openDatabase(), user.id, user.type)) {
                    titles.add(message.title);
                }
            } finally {
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        }
        setItems(titles);
    }
}
