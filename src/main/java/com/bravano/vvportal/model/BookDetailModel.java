package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.player.DownloadQueue;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图书详情页的数据；resultCode 为接口状态
 */
public class BookDetailModel implements Serializable {
    public BookItem book;
    public String isbn;
    public String label;
    public long openTime;
    public String bookSize;
    public int categoryId;
    public String categoryText;
    public int saled;
    public int visited;
    public ArrayList<BookItem> relevant;
    public int linkId;
    public int resultCode;
    public int wordCount;
    public DownloadQueue queue;
    public int order;
    public String bgUrl;
    public String intro2;
    public List<BookCustomField> customFields;
    public String intro3;
    public String intro4;
    public String intro5;
    public String intro6;
    public int discussStatus;
    public int discussApproveStatus;
    public String discussUrl;

    public BookDetailModel(BookItem book, String isbn, String label, long openTime, String bookSize, int categoryId, String categoryText, int saled, int visited, ArrayList<BookItem> relevant, int linkId, int resultCode, int wordCount, DownloadQueue queue, int order, String bgUrl, String intro2, List<BookCustomField> customFields, String intro3, String intro4, String intro5, String intro6, int discussStatus, int discussApproveStatus, String discussUrl) {
        this.book = book;
        this.isbn = isbn;
        this.label = label;
        this.openTime = openTime;
        this.bookSize = bookSize;
        this.categoryId = categoryId;
        this.categoryText = categoryText;
        this.saled = saled;
        this.visited = visited;
        this.relevant = relevant;
        this.linkId = linkId;
        this.resultCode = resultCode;
        this.wordCount = wordCount;
        this.queue = queue;
        this.order = order;
        this.bgUrl = bgUrl;
        this.intro2 = intro2;
        this.customFields = customFields;
        this.intro3 = intro3;
        this.intro4 = intro4;
        this.intro5 = intro5;
        this.intro6 = intro6;
        this.discussStatus = discussStatus;
        this.discussApproveStatus = discussApproveStatus;
        this.discussUrl = discussUrl;
    }
}
