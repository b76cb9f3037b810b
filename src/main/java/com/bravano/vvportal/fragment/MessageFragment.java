package com.bravano.vvportal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.model.UserMessage;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * 消息：当前用户收到的消息标题（打开时先向服务器取新消息存库），点开显示内容并标为已读
 */
public class MessageFragment extends ScreenFragment {
    /** 未读消息数可能变了（取到新消息、读了一条）：标题栏的消息按钮据此显示红点 */
    public static final String ACTION_UNREAD_CHANGED = "message_unread_changed";

    private ArrayList<UserMessage> messages = new ArrayList<>();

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
        lvItems.setOnItemClickListener((parent, view, position, id) -> read(messages.get(position)));
        showMessages();
        BaseApplication.instance.executor.execute(() -> {
            fetchMessages();
            root.post(() -> {
                if (isAdded()) showMessages();
            });
        });
    }

    private void showMessages() {
        ArrayList<String> titles = new ArrayList<>();
        BookItem2 user = BaseApplication.instance.getCurrentUser();
        if (user != null) {
            try {
                messages = ContentDao.getInstance().loadMessages(BookDbManager.getInstance().openDatabase(),
                        DbConnectionManager.getInstance().openDatabase(), user.id, user.type);
                for (UserMessage message : messages) {
                    titles.add(message.title);
                }
            } finally {
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        }
        tvInfo.setText(titles.isEmpty() ? getString(R.string.message_empty) : "");
        setItems(titles);
    }

    // 显示内容；未读的标为已读（本地与服务器 72927）
    private void read(UserMessage message) {
        tvInfo.setText(message.content);
        if (message.readStatus != 1) {
            return;
        }
        message.readStatus = 2;
        DbConnection db = BookDbManager.getInstance().openDatabase();
        try {
            ContentDao.getInstance().saveMessageRead(db, message.id, message.memberId);
        } finally {
            BookDbManager.getInstance().closeDatabase();
        }
        BroadcastHelper.send(new Intent(ACTION_UNREAD_CHANGED));
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.readMessage(message.id, new ApiCallback() {
                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.log(e);
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    /**
     * 向服务器取当前用户的新消息（72984，应答加密）存库，再发 ACTION_UNREAD_CHANGED；在后台线程调用
     */
    public static void fetchMessages() {
        BookItem2 user = BaseApplication.instance.getCurrentUser();
        if (user == null) {
            return;
        }
        try {
            ApiRequests.fetchNotices(new ApiCallback() {
                @Override
                public void onSuccess(String body, Map<String, String> params) {
                    try {
                        ApiResponseParser.saveMessages(BookDbManager.getInstance().openDatabase(), DbConnectionManager.getInstance().openDatabase(),
                                ApiResponseParser.fetchDecodedResponse(body, params), true, user.id, user.type);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    } finally {
                        BookDbManager.getInstance().closeDatabase();
                        DbConnectionManager.getInstance().closeDatabase();
                    }
                    BroadcastHelper.send(new Intent(ACTION_UNREAD_CHANGED));
                }

                @Override
                public void onError(Throwable e) {
                    ErrorLogger.log(e);
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
