package com.bravano.vvportal.epubx.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.bookset.CacheFiles;
import com.bravano.vvportal.epubx.activity.entity.ChapterData;
import com.bravano.vvportal.epubx.activity.state.EpubState;
import com.bravano.vvportal.reader.menu.BookmarkListFragment;
import com.bravano.vvportal.reader.menu.ChapterListFragment;
import com.bravano.vvportal.reader.menu.EpubMenuDialog;
import com.bravano.vvportal.reader.menu.NoteMenuFragment;
import com.google.gson.Gson;

/**
 * EPUB 阅读页：以 intent 中的 EpubState（目录、书签、笔记、试读页数）打开一本书，
 * 显示当前所在章节，并打开目录/书签/笔记菜单。尚无 EPUB 排版，章节以文字显示。
 * 菜单里删过笔记时，关闭菜单后把笔记写回这本书（KEY_BOOK_ID）的 epubx_note.json。
 */
public class EpubActivity extends BaseActivity implements ChapterListFragment.OnChapterClickListener,
        BookmarkListFragment.OnBookmarkClickListener, NoteMenuFragment.NoteSelectListener {

    private EpubState epubState;
    private int bookId;
    private int page;
    private TextView chapterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epubx_activity_epub);
        epubState = (EpubState) getIntent().getSerializableExtra("epubState");
        bookId = getIntent().getIntExtra("KEY_BOOK_ID", 0);
        chapterView = findViewById(R.id.tv_epub_chapter);
        findViewById(R.id.btn_epub_menu).setOnClickListener(v ->
                EpubMenuDialog.newInstance(epubState).show(getSupportFragmentManager(), "FRAG_EPUBX_MENU"));
        showChapter();
    }

    // 当前页所在的章节：页码不超过当前页的最后一章（默认第一章）
    private void showChapter() {
        ChapterData current = null;
        for (ChapterData chapter : epubState.chapters) {
            if (current == null || chapter.pageIndex <= page) current = chapter;
        }
        chapterView.setText(current == null ? "" : current.title);
    }

    private void goToPage(int pageIndex) {
        page = pageIndex;
        DialogFragment menu = (DialogFragment) getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_MENU");
        if (menu != null) menu.dismiss();
    }

    public void onMenuDismissed() {
        if (epubState.notesChanged) {
            CacheFiles.saveNoteJson(bookId, new Gson().toJson(epubState.noteChapters));
            epubState.notesChanged = false;
        }
        showChapter();
    }

    @Override
    public void onChapterClick(ChapterData chapter) {
        goToPage(chapter.pageIndex);
    }

    @Override
    public void onBookmarkClick(int pageIndex, float offset, int chapterIndex) {
        goToPage(pageIndex);
    }

    public ChapterListFragment.OnChapterClickListener getChapterClickListener() {
        return this;
    }

    public BookmarkListFragment.OnBookmarkClickListener getBookmarkClickListener() {
        return this;
    }

    public NoteMenuFragment.NoteSelectListener getNoteSelectListener() {
        return this;
    }
}
