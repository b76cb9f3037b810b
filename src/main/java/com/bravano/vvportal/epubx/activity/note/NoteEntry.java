package com.bravano.vvportal.epubx.activity.note;

import java.io.Serializable;

/**
 * 一条笔记：划线原文、用户笔记、时间
 */
public class NoteEntry implements Serializable {
    public String noteId;
    public String autoNote;
    public String userNote;
    public String noteTime;

    public NoteEntry(String noteId, String autoNote, String userNote, String noteTime) {
        this.noteId = noteId;
        this.autoNote = autoNote;
        this.userNote = userNote;
        this.noteTime = noteTime;
    }
}
