package com.bravano.vvportal.pdf;

import com.bravano.vvportal.dialog.ImageFileUtils;
import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.reader.page.link.model.LinkPageData;
import com.bravano.vvportal.viewer.book.data.MenuData;
import com.bravano.vvportal.viewer.book.outline.BookmarkItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 书目录下 book.json 描述的内容：页面原始宽高、屏幕方向（display_mode）、目录（title、level、page）和各页的链接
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
        for (int i = 0; links != null && i < links.length(); i++) {
            LinkItem item = new LinkItem(links.getJSONObject(i), bookDir);
            LinkPageData page = content.links.get(item.pageNumber);
            if (page == null) {
                page = new LinkPageData(item.pageNumber);
                content.links.put(item.pageNumber, page);
            }
            page.links.add(item);
        }
        return content;
    }
}
