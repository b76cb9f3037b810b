package com.bravano.vvportal.epubx.activity.state;

import com.bravano.vvportal.epubx.activity.entity.BookmarkData;
import com.bravano.vvportal.epubx.activity.entity.ChapterData;
import com.bravano.vvportal.epubx.activity.note.NoteChapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * EPUB 阅读状态：目录、书签、笔记和试读页数限制，随菜单对话框传递
 */
public class EpubState implements Serializable {
    public boolean hasChapters;
    public ArrayList<ChapterData> chapters = new ArrayList<>();
    // 试读：pageLimited 时只能看到 pageLimit 页
    public boolean pageLimited;
    public int pageLimit;
    public int lastAvailablePage;
    public ArrayList<BookmarkData> bookmarks = new ArrayList<>();
    public ArrayList<NoteChapter> noteChapters = new ArrayList<>();
    public boolean notesChanged;
}
