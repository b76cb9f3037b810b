package com.bravano.vvportal.microlib.cache.channel;

import com.bravano.vvportal.microlib.cache.Database;
import com.bravano.vvportal.model.ChannelStyle;

/**
 * 频道的样式资源
 */
public class ChannelResourceCache extends ChannelCache {
    private static final ChannelResourceCache instance = new ChannelResourceCache();

    private ChannelResourceCache() {
        super("resource");
    }

    public static ChannelResourceCache getInstance() {
        return instance;
    }

    public ChannelStyle load(int channelId, Database db) {
        return read(db, channelId, ChannelStyle.class);
    }

    public void save(ChannelStyle category, Database db) {
        write(db, category.channelId, category);
    }
}
