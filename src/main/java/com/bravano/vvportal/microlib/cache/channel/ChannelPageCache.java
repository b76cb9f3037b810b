package com.bravano.vvportal.microlib.cache.channel;

import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.bravano.vvportal.microlib.cache.Database;
import com.bravano.vvportal.microlib.cache.MicroCache;
import com.bravano.vvportal.model.Channel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 频道页上的分组
 */
public class ChannelPageCache extends ChannelCache {
    private static final ChannelPageCache instance = new ChannelPageCache();

    private ChannelPageCache() {
        super("page");
    }

    public static ChannelPageCache getInstance() {
        return instance;
    }

    public List<MicroBookItem> load(Database db, int channelId) {
        return read(db, channelId, new TypeToken<List<MicroBookItem>>() {
        }.getType());
    }

    public void save(Database db, List<Channel> channels) {
        for (Channel channel : channels) {
            write(db, channel.id, channel.microBookItems);
        }
    }

    // 单独取到的分组：按所在频道存入站点库
    public void saveGroups(int siteId, String password, List<MicroBookItem> groups) {
        if (!groups.isEmpty()) MicroCache.save(siteId, password, "page", groups.get(0).channelId, groups);
    }
}
