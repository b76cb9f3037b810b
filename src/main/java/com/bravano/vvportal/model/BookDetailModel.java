package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.player.DownloadQueue;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图书详情页的数据：图书及详情接口另带的信息；resultCode 为接口状态
 */
public class BookDetailModel implements Serializable {
    public BookItem book;
    public String isbn;
    public String tags;
    public long openTime;
    public String fileSize;
    public int categoryId;
    public String categoryText;
    public int saled;
    public int readCount;
    public ArrayList<BookItem> relevant;
    public int linkId;
    public int resultCode;
    public int wordCount;
    public DownloadQueue queue;
    public int order;
    public String bgUrl;
    public String description;
    public List<BookCustomField> customFields;
    public String intro3;
    public String intro4;
    public String intro5;
    public String intro6;
    public int discussStatus;
    public int discussApproveStatus;
    public String discussUrl;
    // 套书、合集里可读本数与总本数
    public int availableCount;
    public int totalCount;

    public BookDetailModel(BookItem book, String isbn, String tags, long openTime, String fileSize, int categoryId, String categoryText, int saled, int readCount, ArrayList<BookItem> relevant, int linkId, int resultCode, int wordCount, DownloadQueue queue, int order, String bgUrl, String description, List<BookCustomField> customFields, String intro3, String intro4, String intro5, String intro6, int discussStatus, int discussApproveStatus, String discussUrl) {
        this.book = book;
        this.isbn = isbn;
        this.tags = tags;
        this.openTime = openTime;
        this.fileSize = fileSize;
        this.categoryId = categoryId;
        this.categoryText = categoryText;
        this.saled = saled;
        this.readCount = readCount;
        this.relevant = relevant;
        this.linkId = linkId;
        this.resultCode = resultCode;
        this.wordCount = wordCount;
        this.queue = queue;
        this.order = order;
        this.bgUrl = bgUrl;
        this.description = description;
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
