package com.bravano.vvportal.microlib.cache.channel;

import com.bravano.vvportal.microlib.cache.Database;
import com.bravano.vvportal.model.BookCategory;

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

    public BookCategory load(int channelId, Database db) {
        return read(db, channelId, BookCategory.class);
    }

    public void save(BookCategory category, Database db) {
        write(db, category.channelId, category);
    }
}
