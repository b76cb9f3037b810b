package com.bravano.vvportal.fragment;

import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.epubx.activity.note.NoteChapter;
import com.bravano.vvportal.epubx.activity.note.NoteEntry;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的笔记：阅读器为当前用户（游客单独一份）存在各书里的笔记（epubx_note.json，CacheFiles.saveNoteJson 写的），按书列出
 */
public class NoteListFragment extends ScreenFragment {

    public static NoteListFragment newInstance() {
        return new NoteListFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.my_notes);
    }

    @Override
    protected void bindContent(View root) {
        boolean guest = BaseApplication.instance.getCurrentUser().isGuest();
        List<String> items = new ArrayList<>();
        File[] books = BookFileHelper.getBookRootDir().listFiles();
        for (int i = 0; books != null && i < books.length; i++) {
            File file = new File(books[i], (guest ? "guest" : String.valueOf(BaseApplication.instance.getCurrentUser().id)) + "/epubx_note.json");
            if (!file.isFile() || !books[i].getName().matches("\\d+")) continue;
            String name = bookName(Integer.parseInt(books[i].getName()));
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                List<NoteChapter> chapters = new Gson().fromJson(reader, new TypeToken<List<NoteChapter>>() {
                }.getType());
                for (NoteChapter chapter : chapters) {
                    for (NoteEntry note : chapter.notes) {
                        items.add(getString(R.string.note_item, name, chapter.chapterTitle, note.autoNote, note.userNote));
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        tvInfo.setText(items.isEmpty() ? getString(R.string.note_empty) : "");
        setItems(items);
    }

    private static String bookName(int bookId) {
        try {
            BookItem book = ContentDao.getInstance().loadBookById(BookDbManager.getInstance().openDatabase(), DbConnectionManager.getInstance().openDatabase(), bookId);
            return book == null ? String.valueOf(bookId) : book.name;
        } finally {
            BookDbManager.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
