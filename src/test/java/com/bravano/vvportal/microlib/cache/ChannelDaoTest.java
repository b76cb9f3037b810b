package com.bravano.vvportal.microlib.cache;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.microlib.bean.MicroBookItem;
import com.bravano.vvportal.model.ChannelStyle;
import com.bravano.vvportal.model.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelDaoTest {
    private static final int APP_ID = 1536815751;

    private static Channel channel(int id, int type, int order, int orgId) {
        ChannelStyle category = new ChannelStyle("", "", "", 0, 0, "", "", id, 2, 0);
        return new Channel(id, 3, "cp3", "app", type, "频道" + id, 0, 1, order, "", "c" + id, 0, 0, 0, 0, 0, 0, 0, "", 0, 0, 0,
                new ArrayList<>(), new ArrayList<>(), 0, 0, 0, 0, 0, "", Arrays.asList(group(1), group(2)),
                new ArrayList<>(), APP_ID, 2, Arrays.asList("a.png", "b.png"), category, 0, orgId, "", "");
    }

    private static MicroBookItem group(int id) {
        return new MicroBookItem(id, "g" + id, 0, "", "", 1, 0, 0L, 0L, 0, "", "", "", "", 0, 0, id, "", "", "", null);
    }

    @Test
    public void channelsOfASiteComeBackInOrderWithTheirCaches() {
        ChannelDao.getInstance().saveChannels(8, "pwd", Arrays.asList(channel(2, 5, 2, 0), channel(1, 97, 1, 0), channel(3, 99, 3, 0)), 2, APP_ID);

        List<Channel> channels = ChannelDao.getInstance().getChannels(8, "pwd", 2, false);
        assertEquals(Arrays.asList(3, 1, 2), Arrays.asList(channels.get(0).id, channels.get(1).id, channels.get(2).id));
        assertEquals(9902, channels.get(0).type);
        Channel channel = channels.get(2);
        assertEquals(Arrays.asList("a.png", "b.png"), channel.covers);
        assertEquals(2, channel.microBookItems.size());
        assertEquals(2, channel.category.channelId);
        assertEquals("pwd", channel.searchWord);

        List<Channel> first = ChannelDao.getInstance().getChannels(8, "pwd", 2, true);
        assertEquals(1, first.size());
        assertEquals(9901, first.get(0).type);
        assertEquals(1, first.get(0).parent.id);
    }

    @Test
    public void aVersionOneSiteDatabaseGainsTheOrgColumns() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(BaseApplication.instance.getDatabasePath("microlib_9.db"), null);
        old.execSQL("CREATE TABLE channel(channel_id INTEGER DEFAULT 0,channel_company INTEGER DEFAULT 0,channel_app_id INTEGER DEFAULT 0,"
                + "channel_app_identifier TEXT DEFAULT '',channel_company_identifier TEXT DEFAULT '',channel_name TEXT DEFAULT '',"
                + "channel_show_type INTEGER DEFAULT 0,channel_show_in_client INTEGER DEFAULT 0,channel_type INTEGER DEFAULT 0,"
                + "channel_order INTEGER DEFAULT 0,channel_series_id TEXT DEFAULT '',channel_location INTEGER DEFAULT 0,"
                + "channel_identifier TEXT DEFAULT '',channel_page_line_count INTEGER DEFAULT 0,channel_second_name TEXT DEFAULT '',"
                + "channel_inside_split INTEGER DEFAULT 0,channel_top_split_phone INTEGER DEFAULT 0,channel_top_split_pad INTEGER DEFAULT 0,"
                + "channel_top_split_pad_land INTEGER DEFAULT 0,channel_inside_split_phone INTEGER DEFAULT 0,"
                + "channel_inside_split_pad INTEGER DEFAULT 0,channel_inside_split_pad_land INTEGER DEFAULT 0,view_count INTEGER DEFAULT 0,"
                + "view_count_status INTEGER DEFAULT 0,channel_show_style INTEGER DEFAULT 0,in_page INTEGER DEFAULT 0,"
                + "top_split INTEGER DEFAULT 0,model_pc INTEGER DEFAULT 0,model_phone INTEGER DEFAULT 0,color_phone INTEGER DEFAULT 0,"
                + "picture_position INTEGER DEFAULT 0,logo_phone TEXT DEFAULT '')");
        old.execSQL("CREATE TABLE channel_cover(channel_id INTEGER DEFAULT 0,series_channel_cover TEXT DEFAULT '',cover_order INTEGER DEFAULT 0)");
        old.execSQL("CREATE TABLE channel_cache(cache_kind TEXT DEFAULT '',channel_id INTEGER DEFAULT 0,cache_json TEXT DEFAULT '')");
        old.setVersion(1);
        old.close();

        ChannelDao.getInstance().saveChannels(9, "pwd", Collections.singletonList(channel(4, 5, 1, 66)), 2, APP_ID);

        assertEquals(66, ChannelDao.getInstance().getChannels(9, "pwd", 2, false).get(0).orgId);
    }
}
