package com.bravano.vvportal.microlib.cache.channel;

import com.bravano.vvportal.microlib.bean.MicroSeriesItem;
import com.bravano.vvportal.microlib.cache.Database;
import com.bravano.vvportal.model.Channel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 频道上的组件（标签）
 */
public class ChannelTagCache extends ChannelCache {
    private static final ChannelTagCache instance = new ChannelTagCache();

    private ChannelTagCache() {
        super("tag");
    }

    public static ChannelTagCache getInstance() {
        return instance;
    }

    public List<MicroSeriesItem> load(Database db, int channelId) {
        return read(db, channelId, new TypeToken<List<MicroSeriesItem>>() {
        }.getType());
    }

    public void save(Database db, List<Channel> channels) {
        for (Channel channel : channels) {
            write(db, channel.id, channel.microSeriesItems);
        }
    }
}
