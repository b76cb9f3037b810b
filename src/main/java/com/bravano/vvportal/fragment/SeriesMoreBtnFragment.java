package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bravano.vvportal.adapter.MicroItemAdapter;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Series;

import java.util.ArrayList;

/**
 * 频道的全部系列
 */
public class SeriesMoreBtnFragment extends ScreenFragment {

    public static SeriesMoreBtnFragment newInstance(long idDate, Channel channel, boolean fromView) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_CHANNEL", channel);
        SeriesMoreBtnFragment fragment = new SeriesMoreBtnFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Channel channel() {
        return (Channel) getArguments().getSerializable("KEY_CHANNEL");
    }

    @Override
    protected String getTitle() {
        return channel().name;
    }

    @Override
    protected void bindContent(View root) {
        Channel channel = channel();
        ArrayList<String> titles = new ArrayList<>();
        for (Series series : channel.series) {
            titles.add(BookSetUtils2.getDisplayName(series));
        }
        rvItems.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        rvItems.setAdapter(new MicroItemAdapter(requireContext(), channel, new ArrayList<>(channel.series), null, false, titles,
                (BookActionHandler) requireActivity(), new LayoutDimens(getResources()), 4));
    }
}
