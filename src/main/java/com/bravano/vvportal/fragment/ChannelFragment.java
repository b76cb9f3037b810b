package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.adapter.PageAdapter;
import com.bravano.vvportal.dialog.FragmentNavigator;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.listener.CategoryListener;
import com.bravano.vvportal.listener.ChannelCallback;
import com.bravano.vvportal.listener.FilterListener;
import com.bravano.vvportal.listener.FragmentListener;
import com.bravano.vvportal.listener.ItemActionListener;
import com.bravano.vvportal.listener.PageDataListener;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.Channel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 二级频道页：单独显示首页上的一个频道，点频道标题列出其全部系列
 */
public class ChannelFragment extends ScreenFragment implements PageDataListener, ChannelCallback {
    private BookActionHandler bookActionHandler;
    private CategoryListener categoryListener;
    private FilterListener filterListener;
    private ChannelListener channelListener;
    private ItemActionListener itemActionListener;
    private ChannelCallback parentCallback;
    private final SparseIntArray positions = new SparseIntArray();
    private Channel channel;

    // 二级频道页的宿主
    public interface ChannelListener {
    }

    public static ChannelFragment newInstance(long idDate, int parentId, int id, int viewMode, int parentViewMode) {
        Bundle args = new Bundle();
        args.putInt("KEY_PARENT_ID", parentId);
        args.putInt("KEY_CHANNEL_ID", id);
        args.putInt("KEY_VIEW_MODE", viewMode);
        args.putInt("KEY_PARENT_VIEW_MODE", parentViewMode);
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListeners(FragmentListener fragmentListener, BookActionHandler bookActionHandler, CategoryListener categoryListener,
                             FilterListener filterListener, ChannelListener channelListener, ItemActionListener itemActionListener,
                             ChannelCallback parentCallback) {
        setListener(fragmentListener);
        this.bookActionHandler = bookActionHandler;
        this.categoryListener = categoryListener;
        this.filterListener = filterListener;
        this.channelListener = channelListener;
        this.itemActionListener = itemActionListener;
        this.parentCallback = parentCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = ((BookStoreActivity) requireActivity()).getPageDataCache().findChannel(getArguments().getInt("KEY_CHANNEL_ID"));
    }

    @Override
    protected String getTitle() {
        return channel == null ? "" : channel.name;
    }

    @Override
    protected void bindContent(View root) {
        rvItems.setLayoutManager(new LinearLayoutManager(requireContext()));
        PageAdapter adapter = new PageAdapter(requireActivity(), positions, this, bookActionHandler, itemActionListener, categoryListener, this, filterListener);
        if (channel != null) {
            adapter.setChannels(new ArrayList<>(Collections.singletonList(channel)), false);
        }
        rvItems.setAdapter(adapter);
    }

    @Override
    public void onCategoryImageClick(BookGroup group, Channel channel) {
        parentCallback.onCategoryImageClick(group, channel);
    }

    // 本页点频道标题：列出频道的全部系列
    @Override
    public void onChannelTitleClick(Channel channel) {
        FragmentNavigator.showMoreColumn(getParentFragmentManager(), getContainerId(), channel, true);
    }

    @Override
    public void onJournalPageChanged(int position, boolean lastPage) {
    }

    @Override
    public void savePosition(int position, int key) {
        positions.put(key, position);
    }
}
