package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bravano.vvportal.adapter.ContentListAdapter;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.listener.BookListener;
import com.bravano.vvportal.listener.FragmentListener;
import com.bravano.vvportal.listener.SeriesListener;
import com.bravano.vvportal.model.Series;

/**
 * 系列详情：名称、简介和库里该系列的图书
 */
public class SeriesDetailFragment extends ScreenFragment {

    public static SeriesDetailFragment newInstance(int seriesId, String name, int type, String cover, String desc, long idDate) {
        Bundle args = new Bundle();
        args.putInt("KEY_SERIES_ID", seriesId);
        args.putString("KEY_NAME", name);
        args.putString("KEY_DESC", desc);
        SeriesDetailFragment fragment = new SeriesDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListeners(SeriesListener seriesListener, BookListener bookListener, FragmentListener fragmentListener) {
        setListener(fragmentListener);
    }

    @Override
    protected String getTitle() {
        return getArguments().getString("KEY_NAME");
    }

    @Override
    protected void bindContent(View root) {
        tvInfo.setText(getArguments().getString("KEY_DESC"));
        Series series;
        try {
            series = ContentDao.getInstance().loadSeries(BookDbManager.getInstance().openDatabase(), DbConnectionManager.getInstance().openDatabase(),
                    getArguments().getInt("KEY_SERIES_ID"), true, false, null, false, -1);
        } finally {
            BookDbManager.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
        if (series != null) {
            LayoutDimens dimens = new LayoutDimens(getResources());
            rvItems.setLayoutManager(new GridLayoutManager(requireContext(), dimens.smallImgSpanCount));
            rvItems.setAdapter(new ContentListAdapter(requireActivity(), series.books, false, false, dimens.smallImgSpanCount, false, dimens,
                    (BookActionHandler) requireActivity(), null));
        }
    }
}
