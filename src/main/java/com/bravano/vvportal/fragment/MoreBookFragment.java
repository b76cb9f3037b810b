package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bravano.vvportal.adapter.ContentListAdapter;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.listener.BookListener;
import com.bravano.vvportal.listener.FragmentListener;
import com.bravano.vvportal.listener.SeriesListener;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Series;

import java.util.ArrayList;

/**
 * 更多图书：所在频道的全部图书，标题为分类（或系列）名，说明为上级名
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
        ArrayList<BookItem> books = new ArrayList<>();
        Channel channel = (Channel) getArguments().getSerializable("KEY_CHANNEL");
        if (channel != null) {
            for (Series series : channel.series) {
                if (series.books != null) books.addAll(series.books);
            }
        }
        LayoutDimens dimens = new LayoutDimens(getResources());
        rvItems.setLayoutManager(new GridLayoutManager(requireContext(), dimens.smallImgSpanCount));
        rvItems.setAdapter(new ContentListAdapter(requireActivity(), books, false, false, dimens.smallImgSpanCount, false, dimens,
                (BookActionHandler) requireActivity(), channel));
    }
}
