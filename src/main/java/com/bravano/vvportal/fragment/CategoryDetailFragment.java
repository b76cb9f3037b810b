package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravano.vvportal.adapter.CategoryChildAdapter;
import com.bravano.vvportal.dialog.FragmentNavigator;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.listener.BookListener;
import com.bravano.vvportal.listener.FragmentListener;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.Channel;

/**
 * 分类详情：一级分类下的二级分类，点开该分类的图书
 */
public class CategoryDetailFragment extends ScreenFragment {
    private BookActionHandler bookActionHandler;
    private BookListener bookListener;

    public static CategoryDetailFragment newInstance(BookGroup group, long idDate, Channel channel) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_GROUP", group);
        args.putSerializable("KEY_CHANNEL", channel);
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListeners(BookActionHandler bookActionHandler, FragmentListener fragmentListener, BookListener bookListener) {
        this.bookActionHandler = bookActionHandler;
        this.bookListener = bookListener;
        setListener(fragmentListener);
    }

    private BookGroup group() {
        return (BookGroup) getArguments().getSerializable("KEY_GROUP");
    }

    @Override
    protected String getTitle() {
        return group().name;
    }

    @Override
    protected void bindContent(View root) {
        BookGroup group = group();
        Channel channel = (Channel) getArguments().getSerializable("KEY_CHANNEL");
        rvItems.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvItems.setAdapter(new CategoryChildAdapter(requireContext(), group, child -> FragmentNavigator.showMoreBook(getParentFragmentManager(),
                child.id, child.name, group.id, group.name, 0, "", getContainerId(), null, bookListener, fragmentListener, channel)));
    }
}
