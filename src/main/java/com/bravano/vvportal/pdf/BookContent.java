package com.bravano.vvportal.pdf;

import com.bravano.vvportal.database.dao.media.MediaSync;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.dialog.ImageFileUtils;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.reader.page.link.model.LinkPageData;
import com.bravano.vvportal.viewer.book.data.MenuData;
import com.bravano.vvportal.viewer.book.outline.BookmarkItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书目录下 book.json 描述的内容：页面原始宽高、屏幕方向（display_mode）、目录（title、level、page）和各页的链接（链接的媒体存进媒体库）
 */
public class BookContent {
    public float pageWidth = 3;
    public float pageHeight = 4;
    public final HashMap<Integer, LinkPageData> links = new HashMap<>();

    // 读入目录到 state（每页对应它所在的最后一个目录项），返回各页链接；没有 book.json 时只有默认页面比例
    public static BookContent load(MenuData state, File bookDir) throws IOException, JSONException {
        BookContent content = new BookContent();
        File file = new File(bookDir, "book.json");
        if (!file.exists()) return content;

        JSONObject json = new JSONObject(ImageFileUtils.readFileAsString(file));
        content.pageWidth = (float) json.optDouble("page_width", content.pageWidth);
        content.pageHeight = (float) json.optDouble("page_height", content.pageHeight);
        state.displayMode = json.optInt("display_mode");

        JSONArray outline = json.optJSONArray("outline");
        for (int i = 0; outline != null && i < outline.length(); i++) {
            JSONObject item = outline.getJSONObject(i);
            state.outlineItems.add(new BookmarkItem(item.optString("title"), item.optInt("level"), item.optInt("page")));
        }
        state.hasOutline = !state.outlineItems.isEmpty();
        for (int page = 1; page <= state.totalPages; page++) {
            for (int i = 0; i < state.outlineItems.size(); i++) {
                if (state.outlineItems.get(i).page <= page) state.pageOutlineIndex.put(page, i);
            }
        }

        JSONArray links = json.optJSONArray("links");
        ArrayList<MediaItem> media = new ArrayList<>();
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            LinkItem item = new LinkItem(link, bookDir);
            addMedia(media, link.optInt("media_id"), link.optString("media"));
            addMedia(media, link.optInt("action_media_id"), link.optString("action_media"));
            LinkPageData page = content.links.get(item.pageNumber);
            if (page == null) {
                page = new LinkPageData(item.pageNumber);
                content.links.put(item.pageNumber, page);
            }
            page.links.add(item);
        }
        // 链接的媒体存进媒体库（media_item）：全屏视频与嵌入视频按 media_id 查它的文件名，所以在建链接视图之前存好
        if (!media.isEmpty()) saveMedia(state.bookId, media);
        return content;
    }

    private static void addMedia(ArrayList<MediaItem> media, int id, String name) {
        if (id > 0 && !name.isEmpty()) {
            media.add(new MediaItem(0, id, 0, media.size(), name, "", "", 0, 0, 0L, 0, 0, 0, 0, 0, 0, 0, name, "", 0L, 0, 0, 0, "", "", 0, 0, 0, "", 0, name, 0, "", ""));
        }
    }

    private static void saveMedia(int bookId, ArrayList<MediaItem> media) {
        try {
            MediaSync.saveMediaItems(DbConnectionManager.getInstance().openDatabase(), bookId, media, null);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
