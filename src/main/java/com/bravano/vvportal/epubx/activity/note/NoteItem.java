package com.bravano.vvportal.epubx.activity.note;

/**
 * 笔记列表的一行：章节 id、要显示的章节标题（每章第一条才有）、笔记
 */
public class NoteItem {
    public final int chapterId;
    public String chapterTitle;
    public final NoteEntry note;

    public NoteItem(int chapterId, String chapterTitle, NoteEntry note) {
        this.chapterId = chapterId;
        this.chapterTitle = chapterTitle;
        this.note = note;
    }
}
