package com.bravano.vvportal.viewer.book.data;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.viewer.book.outline.BookmarkItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 阅读器菜单与显示设置，以及打开的书的页面状态（目录、书签、试读、翻页、页面位置）
 */
public class MenuData implements Serializable {
    // 显示方式：1 平板可旋转，2 不处理，3 横屏，4 锁定时横屏
    public int displayMode;
    public boolean orientationLocked;

    public BookItem book;
    public int bookId;
    public int bookType;
    public int categoryId;
    public int userId;
    public long sessionStart;
    public boolean offlineRead;

    // 页数（试读时含最后一张不显示的试读结束页）与全书页数
    public int pageCount;
    public int totalPages;
    public boolean limited;
    public int limitPage;
    public boolean lastPageHidden;

    // 目录：outlineItems 的下标按页码存于 pageOutlineIndex
    public boolean hasOutline;
    public ArrayList<BookmarkItem> outlineItems = new ArrayList<>();
    public HashMap<Integer, Integer> pageOutlineIndex = new HashMap<>();
    public ArrayList<Integer> bookmarkPages = new ArrayList<>();

    // 页面文件：书目录、页面图片路径格式、缩略图路径格式与密码
    public String filePath;
    public String pageImagePathFormat;
    public String thumbnailUrlFormat;
    public String password;
    public String md5;

    // 翻页：横屏双页（singlePageMode 为 false 时），从右向左的书 isReversed
    public boolean singlePageMode;
    public boolean isReversed;
    public boolean isFirstSingle;
    public boolean startsOnRight;
    public boolean isSpreadPair;
    public int layoutMode;
    public int shownPage = 1;
    public int leftPage;
    public int rightPage;
    public boolean pageTurned;

    // 页面在屏幕上的位置与大小
    public float viewWidth;
    public float viewHeight;
    public float pageWidth;
    public float pageHeight;
    public float contentWidth;
    public float leftMargin;
    public float verticalMargin;
    public float horizontalMargin;

    // 缩放与平移
    public boolean allowZoom;
    public boolean isZoomMode;
    public float zoomScale = 1f;
    public float panX;
    public float panY;

    public int playingSerialNo;

    // 平移量限制在放大后多出的范围内
    public void clampPan(float[] offsets) {
        panX = Math.max(0, Math.min(offsets[0], pageWidth * (zoomScale - 1)));
        panY = Math.max(0, Math.min(offsets[1], pageHeight * (zoomScale - 1)));
    }
}
