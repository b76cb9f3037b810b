package com.bravano.vvportal.viewer.event;

/**
 * 删除笔记事件：章节 id、笔记 id 及其在笔记列表中的位置
 */
public class NoteDeleteEvent {
    private final int chapterId;
    private final String noteId;
    private final int position;

    public NoteDeleteEvent(int chapterId, String noteId, int position) {
        this.chapterId = chapterId;
        this.noteId = noteId;
        this.position = position;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getNoteId() {
        return noteId;
    }

    public int getPosition() {
        return position;
    }
}
