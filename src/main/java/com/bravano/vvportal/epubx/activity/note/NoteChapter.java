package com.bravano.vvportal.epubx.activity.note;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一章的笔记，按章节 id 排序
 */
public class NoteChapter implements Serializable, Comparable<NoteChapter> {
    public int chapterId;
    public String chapterTitle;
    public ArrayList<NoteEntry> notes = new ArrayList<>();

    public NoteChapter(int chapterId, String chapterTitle) {
        this.chapterId = chapterId;
        this.chapterTitle = chapterTitle;
    }

    @Override
    public int compareTo(NoteChapter o) {
        return Integer.compare(chapterId, o.chapterId);
    }
}
