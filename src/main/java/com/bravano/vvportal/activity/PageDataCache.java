package com.bravano.vvportal.activity;

import android.util.SparseIntArray;

import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Series;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书城各页面的数据缓存：频道（按页面 id 与机构 id）和列表里各轮播的位置（按页面标签）
 */
public class PageDataCache {
    private final HashMap<String, ArrayList<Channel>> channels = new HashMap<>();
    private final HashMap<String, SparseIntArray> positions = new HashMap<>();

    public ArrayList<Channel> getChannels(int pageDataId, int orgId) {
        return channels.get(pageDataId + "_" + orgId);
    }

    public void putChannels(int pageDataId, int orgId, ArrayList<Channel> list) {
        channels.put(pageDataId + "_" + orgId, list);
    }

    // 在已缓存的频道里找
    public Channel findChannel(int channelId) {
        for (ArrayList<Channel> list : channels.values()) {
            for (Channel channel : list) {
                if (channel.id == channelId) return channel;
            }
        }
        return null;
    }

    // 含该系列的频道
    public Channel findChannelOfSeries(int seriesId) {
        for (ArrayList<Channel> list : channels.values()) {
            for (Channel channel : list) {
                for (Series series : channel.series) {
                    if (series.id == seriesId) return channel;
                }
            }
        }
        return null;
    }

    public SparseIntArray getPositionCache(String tag) {
        return positions.get(tag);
    }

    public void savePositionCache(String tag, SparseIntArray cache) {
        positions.put(tag, cache);
    }
}
