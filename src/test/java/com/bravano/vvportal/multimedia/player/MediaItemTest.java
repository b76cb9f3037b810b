package com.bravano.vvportal.multimedia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.parser.RequestParams;
import com.bravano.vvportal.preference.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaItemTest {

    @Before
    public void setUp() {
        BaseApplication.instance.appConfig.setCompanyInfo(2001, "c2001", "a1536815751", "");
        BaseApplication.instance.setCurrentUser(new BookItem2(10001, 2, 0, 0L, 0.0, "", "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
    }

    private static MediaItem item(int type, int sortOrder) {
        return new MediaItem(sortOrder, 9101, type, sortOrder, "m" + sortOrder, "", "", 0, 0, 0L, 0, 0, 0, 0, 0, 0, 0, "",
                "", 0L, -1, -1, -1, "", "http://cdn.test/play?uid={user_id}", 0, 0, -1, "b9101", 0, "", 0, "", "");
    }

    @Test
    public void m3u8UrlGoesToTheServerWithTheLessonRequest() throws Exception {
        AppPrefs.prefs.edit().putString(AppConfig.KEY_SERVER_URL, "http://127.0.0.1:8123").commit();
        String url = MediaItem.getMediaM3u8Url(2, 9101, "b9101", 1);
        assertTrue(url, url.startsWith("http://127.0.0.1:8123/Data/getMediaM3u8/1.m3u8?"));
        assertEquals("72977", Uri.parse(url).getQueryParameter("X-F"));
    }

    @Test
    public void keyUrlCarriesTheSignatureEncryptedUnderTheAppKey() throws Exception {
        String url = MediaItem.getMediaM3u8KeyUrl(2, 9101, "b9101", 1, 8899);
        assertTrue(url, url.startsWith("http://127.0.0.1:8899/vsi.key?"));
        String sign = RequestParams.buildSignedBookParams(9101, "b9101", 2001, "c2001", 1, 2, 1536815751, 10001).get("signPwd");
        // 查询串里的 signPwd 解码一次后是 encodeUrl 的结果，decryptUrl 还原出签名
        String encrypted = Uri.parse(url).getQueryParameter("signPwd");
        assertEquals(sign, MediaItem.decryptUrl(2, 9101, "b9101", 1, encrypted, true));
    }

    @Test
    public void playUrlFillsUserAndSourceType() {
        assertEquals("http://cdn.test/play?uid=10001&sr=2&sv=1", item(17, 1).getPlayUrl(true));
        assertEquals("http://cdn.test/play?uid=10001&sr=3", item(9999, 1).getPlayUrl(false));
        assertEquals("http://cdn.test/play?uid=10001&sr=0", item(2, 1).getPlayUrl(false));
    }

    @Test
    public void sortKeepsLessonsInOrderAndNumbersThem() {
        // 正序：只留音视频课时（类型 2、3），按顺序号排，sortIndex 即课时序号
        List<MediaItem> items = new ArrayList<>(Arrays.asList(item(3, 30), item(16, 10), item(2, 20)));
        MediaItem.sortItems(items, 1, false);
        assertEquals(2, items.size());
        assertEquals(20, items.get(0).sortOrder);
        assertEquals(30, items.get(1).sortOrder);
        assertEquals(1, items.get(1).sortIndex);
        assertEquals(1, items.get(1).displayIndex);

        // 其他顺序且非滚动模式：全部保留并倒序
        items = new ArrayList<>(Arrays.asList(item(3, 30), item(16, 10), item(2, 20)));
        MediaItem.sortItems(items, 0, false);
        assertEquals(3, items.size());
        assertEquals(30, items.get(0).sortOrder);
        assertEquals(10, items.get(2).sortOrder);
        assertEquals(2, items.get(2).sortIndex);
    }

    @Test
    public void descendingOrderSortsLessonsFromLastToFirst() {
        // 倒序（显示顺序 2）：全部保留，顺序号大的在前
        List<MediaItem> items = new ArrayList<>(Arrays.asList(item(3, 20), item(2, 30), item(16, 10)));
        MediaItem.sortItems(items, 2, false);
        assertEquals(30, items.get(0).sortOrder);
        assertEquals(10, items.get(2).sortOrder);
    }
}
