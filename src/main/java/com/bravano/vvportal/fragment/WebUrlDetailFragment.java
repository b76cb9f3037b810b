package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.adapter.BannerNewsAdapter;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.FragmentListener;
import com.bravano.vvportal.listener.ItemActionListener;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.Series;

/**
 * 网页内容：上方网页（系列地址或选中的一条），下方该系列的全部网页条目
 */
public class WebUrlDetailFragment extends ScreenFragment {
    private ItemActionListener itemActionListener;
    private WebView webView;

    public static WebUrlDetailFragment newInstance(Channel channel, Series series, boolean fromAudioPlayer) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_CHANNEL", channel);
        args.putSerializable("KEY_SERIES", series);
        args.putBoolean("KEY_FROM_AUDIO_PLAYER", fromAudioPlayer);
        WebUrlDetailFragment fragment = new WebUrlDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListeners(FragmentListener fragmentListener, ItemActionListener itemActionListener) {
        setListener(fragmentListener);
        this.itemActionListener = itemActionListener;
    }

    private Series series() {
        return (Series) getArguments().getSerializable("KEY_SERIES");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_url_detail;
    }

    @Override
    protected String getTitle() {
        return series().name;
    }

    @Override
    protected void bindContent(View root) {
        Series series = series();
        webView = root.findViewById(R.id.wv_web_url);
        if (!TextUtils.isEmpty(series.url)) {
            webView.loadUrl(series.url);
        } else if (series.services != null && !series.services.isEmpty()) {
            showItem(series.services.get(0));
        }
        BannerNewsAdapter adapter = new BannerNewsAdapter(requireContext(), new LayoutDimens(getResources()), itemActionListener);
        adapter.updateNews((Channel) getArguments().getSerializable("KEY_CHANNEL"), series.services);
        rvItems.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvItems.setAdapter(adapter);
    }

    // 显示选中的网页条目
    public void showItem(ClassroomInfo info) {
        webView.loadUrl(info.url);
    }
}
