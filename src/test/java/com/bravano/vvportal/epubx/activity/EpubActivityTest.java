package com.bravano.vvportal.epubx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.epubx.activity.entity.BookmarkData;
import com.bravano.vvportal.epubx.activity.entity.ChapterData;
import com.bravano.vvportal.epubx.activity.note.NoteChapter;
import com.bravano.vvportal.epubx.activity.note.NoteEntry;
import com.bravano.vvportal.epubx.activity.state.EpubState;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.reader.menu.BookmarkListFragment;
import com.bravano.vvportal.reader.menu.ChapterListFragment;
import com.bravano.vvportal.reader.menu.EpubMenuDialog;
import com.bravano.vvportal.reader.menu.NoteMenuFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EpubActivityTest {

    private final int now = (int) (System.currentTimeMillis() / 1000);
    private EpubState state;
    private EpubActivity activity;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        state = new EpubState();
        state.hasChapters = true;
        state.chapters.addAll(Arrays.asList(new ChapterData(1, "第一章", 1),
                new ChapterData(2, "第一节", 2), new ChapterData(1, "第二章", 8)));
        state.pageLimited = true;
        state.pageLimit = 5;
        state.lastAvailablePage = 5;
        state.bookmarks.addAll(Arrays.asList(new BookmarkData(3, 0f, 1, now - 30, "A"),
                new BookmarkData(2, 0f, 1, now - 300, "B"), new BookmarkData(9, 0f, 2, now - 60, "beyond"),
                new BookmarkData(1, 0f, 0, now - 7200, "C"), new BookmarkData(1, 0f, 0, now - 10, "epubx_book_mark"),
                new BookmarkData(1, 0f, 0, now - 3 * 86400, "D")));
        NoteChapter second = new NoteChapter(2, "第一节");
        second.notes.add(new NoteEntry("n3", "划线三", null, "2024-01-03"));
        NoteChapter first = new NoteChapter(1, "第一章");
        first.notes.add(new NoteEntry("n1", "划线一", "想法", "2024-01-01"));
        first.notes.add(new NoteEntry("n2", "划线二", null, "2024-01-02"));
        state.noteChapters.addAll(Arrays.asList(second, first));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpubActivity.class)
                .putExtra("epubState", state).putExtra("KEY_BOOK_ID", 77);
        activity = Robolectric.buildActivity(EpubActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private String chapterShown() {
        return ((TextView) activity.findViewById(R.id.tv_epub_chapter)).getText().toString();
    }

    private EpubMenuDialog openMenu(int rememberedTab) {
        AppPrefs.setViewerEpubMenuPage(rememberedTab);
        activity.findViewById(R.id.btn_epub_menu).performClick();
        ShadowLooper.idleMainLooper();
        return (EpubMenuDialog) activity.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_MENU");
    }

    private RecyclerView list(EpubMenuDialog menu, Class<? extends Fragment> page) {
        for (Fragment f : menu.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return (RecyclerView) f.getView();
        }
        throw new AssertionError(page.getSimpleName());
    }

    private void click(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensOnRememberedTabAndRemembersTheNewOne() {
        EpubMenuDialog menu = openMenu(2);
        ViewPager pager = menu.getView().findViewById(R.id.pager_menu);
        assertEquals(2, pager.getCurrentItem());

        menu.getView().findViewById(R.id.btn_menu_bookmark).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, AppPrefs.getViewerEpubMenuPage());
    }

    @Test
    public void chapterClickReachesActivityUnlessPastPageLimit() {
        assertEquals("第一章", chapterShown());
        EpubMenuDialog menu = openMenu(0);
        RecyclerView rv = list(menu, ChapterListFragment.class);
        assertEquals(activity.getResources().getColor(R.color.text_outline_title_invalid),
                ((TextView) rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_viewer_bookmark_title)).getCurrentTextColor());

        click(rv, 2);
        assertTrue(menu.isAdded());
        assertEquals("第一章", chapterShown());

        click(rv, 1);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_MENU"));
        assertEquals("第一节", chapterShown());
    }

    @Test
    public void bookmarksListedWithRelativeTimes() {
        RecyclerView rv = list(openMenu(1), BookmarkListFragment.class);
        String older = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date((now - 3 * 86400) * 1000L));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(text(rv, i, R.id.tv_viewer_bookmark_time) + " " + text(rv, i, R.id.tv_viewer_bookmark_text));
        }
        assertEquals(Arrays.asList(older + " D", "2小时前 C", "5分钟前 B", "刚刚 A"), rows);

        click(rv, 3);
        assertEquals("第一节", chapterShown());
    }

    @Test
    public void deletingNoteRemovesItAndSavesTheBookNotesWhenTheMenuCloses() throws Exception {
        BaseApplication.instance.setCurrentUser(new BookItem2(7, 1, 0, 0L, 0.0, "", "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        EpubMenuDialog menu = openMenu(2);
        RecyclerView rv = list(menu, NoteMenuFragment.class);
        assertEquals("第一章", text(rv, 0, R.id.tv_viewer_note_title));
        assertEquals("划线三", text(rv, 2, R.id.tv_viewer_auto_note));

        click(rv, 0);
        DialogFragment dialogue = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        assertNotNull(dialogue);
        assertFalse(state.notesChanged);
        ((AlertDialog) dialogue.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(state.notesChanged);
        assertEquals(1, state.noteChapters.get(0).notes.size());
        assertEquals("n2", state.noteChapters.get(0).notes.get(0).noteId);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE"));

        menu.dismiss();
        ShadowLooper.idleMainLooper();
        assertFalse(state.notesChanged);
        String saved = new String(Files.readAllBytes(BookFileHelper.getUserBookFile(77, "epubx_note.json").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("\"n2\"") && saved.contains("\"n3\"") && !saved.contains("\"n1\""));
    }

    // 删除笔记的后台部分做完、主线程还没刷新时，列表仍是适配器已知的那份
    @Test
    public void noteListChangesOnlyWhenTheMainThreadRefreshesIt() {
        EpubMenuDialog menu = openMenu(2);
        RecyclerView rv = list(menu, NoteMenuFragment.class);
        ArrayList<Runnable> io = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io::add));
        click(rv, 1);
        DialogFragment dialogue = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        ((AlertDialog) dialogue.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        io.remove(0).run();
        assertEquals(3, rv.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("划线三", text(rv, 1, R.id.tv_viewer_auto_note));
    }
}
