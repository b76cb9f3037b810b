package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.adapter.ContentListAdapter;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.listener.BookListener;
import com.bravano.vvportal.listener.FragmentListener;
import com.bravano.vvportal.listener.SeriesListener;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * 更多图书：所选分类的图书（向服务器取），标题为分类名，说明为上级名
 */
public class MoreBookFragment extends ScreenFragment {

    public static MoreBookFragment newInstance(int bookId, String bookName, int parentId, String parentName, int bookType, String parentCategoryOBJTree, long idDate, Channel channel) {
        Bundle args = new Bundle();
        args.putInt("KEY_ID", bookId);
        args.putString("KEY_NAME", bookName);
        args.putInt("KEY_PARENT_ID", parentId);
        args.putString("KEY_PARENT_NAME", parentName);
        args.putSerializable("KEY_CHANNEL", channel);
        MoreBookFragment fragment = new MoreBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListeners(BookListener bookListener, SeriesListener seriesListener, FragmentListener fragmentListener) {
        setListener(fragmentListener);
    }

    @Override
    protected String getTitle() {
        return getArguments().getString("KEY_NAME");
    }

    @Override
    protected void bindContent(View root) {
        tvInfo.setText(getArguments().getString("KEY_PARENT_NAME"));
        Channel channel = (Channel) getArguments().getSerializable("KEY_CHANNEL");
        int categoryId = getArguments().getInt("KEY_ID");
        LayoutDimens dimens = new LayoutDimens(getResources());
        rvItems.setLayoutManager(new GridLayoutManager(requireContext(), dimens.smallImgSpanCount));
        if (channel == null) {
            return;
        }
        // 向服务器取所选分类的图书（72908），解析存库后列出
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.fetchCategoryBooks(channel.id, categoryId, channel.company, channel.companyIdentifier, 1, new ApiCallback() {
                    @Override
                    public void onSuccess(String body, Map<String, String> params) {
                        ArrayList<BookItem> books;
                        try {
                            books = ApiResponseParser.parseBookList(BookDbManager.getInstance().openDatabase(), DbConnectionManager.getInstance().openDatabase(), body);
                        } catch (JSONException e) {
                            onError(e);
                            return;
                        } finally {
                            BookDbManager.getInstance().closeDatabase();
                            DbConnectionManager.getInstance().closeDatabase();
                        }
                        root.post(() -> {
                            if (isAdded()) rvItems.setAdapter(new ContentListAdapter(requireActivity(), books, false, false, dimens.smallImgSpanCount, false, dimens,
                                    (BookActionHandler) requireActivity(), channel));
                        });
                    }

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
}
