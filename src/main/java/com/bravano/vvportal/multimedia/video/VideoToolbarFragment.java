package com.bravano.vvportal.multimedia.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.player.MediaItem;

/**
 * 视频课时上方的工具条：显示正在播放的课时名
 */
public class VideoToolbarFragment extends BaseFragment {
    private TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_toolbar, container, false);
        titleText = v.findViewById(R.id.tv_video_toolbar_title);
        MediaItem media = ((MultimediaActivity) getActivity()).getCurrentMedia();
        if (media != null) setTitle(media.name);
        return v;
    }

    public void setTitle(String title) {
        if (titleText != null) titleText.setText(title);
    }
}
