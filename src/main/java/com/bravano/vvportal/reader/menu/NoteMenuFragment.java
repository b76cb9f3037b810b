/*
 * Lists the reader's notes chapter by chapter inside EpubActivity. The EpubState passed through
 * newInstance is read in onCreateView. loadNotes then sorts its chapters, flattens them on an io
 * thread into one NoteItem list plus a map from chapter id to title, and builds NoteAdapter on the
 * main thread. Tapping a row opens NoteDialogueFragment with the chapter id, note id and row
 * position. A NoteDeleteEvent from EventBus removes the note from its EpubState chapter, flags the
 * state as changed, removes the row from the list the adapter shares, refreshes the list and
 * closes the dialogue.
 */
package com.bravano.vvportal.reader.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.epubx.activity.EpubActivity;
import com.bravano.vvportal.epubx.activity.fragment.NoteDialogueFragment;
import com.bravano.vvportal.epubx.activity.note.NoteChapter;
import com.bravano.vvportal.epubx.activity.note.NoteEntry;
import com.bravano.vvportal.epubx.activity.note.NoteItem;
import com.bravano.vvportal.epubx.activity.state.EpubState;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.event.NoteDeleteEvent;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteMenuFragment extends BaseFragment {
    private CompositeDisposable disposables;
    private Context context;
    private EpubActivity activity;
    private NoteAdapter adapter;

    private RecyclerView recyclerView;

    private EpubState epubState;

    /**
     * Maps chapter id to title; the adapter reads it to label the first note of each chapter.
     */
    private SparseArray<String> chapterTitles;
    /**
     * The same list instance is given to NoteAdapter, so removals here change what the adapter
     * shows once it is notified.
     */
    private List<NoteItem> noteItems;

    public static NoteMenuFragment newInstance(EpubState epubState) {

        Bundle args = new Bundle();
        // EpubState is passed as a Serializable argument and read back in onCreateView.
        args.putSerializable("epubState", epubState);

        NoteMenuFragment fragment = new NoteMenuFragment();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Static counterpart of dismissDialogueFragment for callers that have their own
     * FragmentManager; both look up the same tag.
     */
    public static void dismissNoteDialogue(FragmentManager fm) {
        androidx.fragment.app.DialogFragment noteDialogue = (NoteDialogueFragment) fm.findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        if (noteDialogue != null) noteDialogue.dismiss();
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.rv_menu_note);
    }

    public void dismissDialogueFragment() {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        androidx.fragment.app.DialogFragment noteDialogue = (NoteDialogueFragment) supportFragmentManager.findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");
        if (noteDialogue != null) noteDialogue.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragement_menu_note, container, false);
        Bundle arguments = getArguments();
        // Relies on the arguments set by newInstance; without them getArguments returns null.
        epubState = (EpubState) arguments.getSerializable("epubState");
        // A new CompositeDisposable is made for each view, because the one disposed in
        // onDestroyView would at once dispose anything added to it later.
        disposables = new CompositeDisposable();
        bindViews(view);
        return view;
    }

    public void showNoteDialogue(int chapterId, String noteId, int position) {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        NoteDialogueFragment f = (NoteDialogueFragment) supportFragmentManager.findFragmentByTag("FRAG_EPUBX_NOTE_DIALOGUE");

        // Only one note dialogue is shown at a time; if one with this tag is already attached, the
        // tap is ignored.
        if (f == null) {
            NoteDialogueFragment dialogue = NoteDialogueFragment.newInstance(chapterId, noteId, position);
            dialogue.show(supportFragmentManager, "FRAG_EPUBX_NOTE_DIALOGUE");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host to be an EpubActivity, which supplies the note select
        // listener used in loadNotes.
        activity = (EpubActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because by this point both the view bound in onCreateView and the activity set
        // in onAttach are available.
        loadNotes();
    }

    private void loadNotes() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        final List<NoteChapter> chapters = epubState.noteChapters;
        // Sorts the EpubState's own list in place by NoteChapter's natural order, so the state
        // keeps that order afterwards.
        Collections.sort(chapters);

        disposables.add(
                Completable.create(emitter -> {
                    // Flatten the chapters into one note list and remember each chapter's title
                    chapterTitles = new SparseArray<>();
                    // Both fields are replaced on the io thread and read on the main thread only
                    // after onComplete, when the subscribe callback runs.
                    noteItems = new ArrayList<>();
                    if (chapters != null) {
                        for (int i = 0; i < chapters.size(); i++) {
                            NoteChapter chapter = chapters.get(i);
                            chapterTitles.put(chapter.chapterId, chapter.chapterTitle);
                            for (int j = 0; j < chapter.notes.size(); j++) {
                                NoteEntry entry = chapter.notes.get(j);
                                // The chapter title starts as null; onBindViewHolder decides for
                                // each row whether to show it.
                                NoteItem item = new NoteItem(chapter.chapterId, null, entry);
                                noteItems.add(item);
                            }
                        }
                    }
                    emitter.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            adapter = new NoteAdapter(context, activity.getNoteSelectListener(), chapterTitles, noteItems);
                            // setAdapter is posted to the RecyclerView's message queue instead of
                            // being called directly.
                            recyclerView.post(() -> recyclerView.setAdapter(adapter));
                        }, ErrorLogger::log));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lasts from onCreate to onDestroy, which is longer than the view's lifetime.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteNoteEvent(NoteDeleteEvent event) {
        // The row position is read on the main thread before the background step and used for the
        // removal later, back on the main thread.
        final int position = event.getPosition();
        disposables.add(
                Completable.create(emitter -> {
                    final String noteId = event.getNoteId();
                    final int chapterId = event.getChapterId();

                    for (int i = 0; i < epubState.noteChapters.size(); i++) {
                        NoteChapter chapter = epubState.noteChapters.get(i);

                        // Only the chapter with the event's id is searched. The break ends that
                        // chapter's loop after the first note with a matching id is removed, but
                        // the outer loop still checks the remaining chapters.
                        if (chapter.chapterId == chapterId) {
                            for (int j = 0; j < chapter.notes.size(); j++) {
                                NoteEntry entry = chapter.notes.get(j);
                                if (entry.noteId.equals(noteId)) {
                                    chapter.notes.remove(entry);
                                    epubState.notesChanged = true;
                                    break;
                                }
                            }
                        }
                    }
                    emitter.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            // 列表与适配器共用，在主线程改完就刷新
                            if (position >= 0) noteItems.remove(position);
                            // A negative position skips the removal, yet the list is still
                            // redrawn. Removing a row shifts the later positions, and the full
                            // refresh rebinds every holder with its new position and a recomputed
                            // chapter title.
                            adapter.notifyDataSetChanged();
                            dismissDialogueFragment();
                        }, ErrorLogger::log));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Disposing cancels pending loads and deletions, so their main-thread callbacks do not
        // touch the destroyed view.
        disposables.dispose();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clearing the context and activity stops the detached fragment from holding on to the
        // activity.
        context = null;
        activity = null;
        super.onDetach();
    }

    /**
     * A non-static inner class, so its click handler can call the fragment's showNoteDialogue.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView autoNoteView;
        private TextView userNoteTagView;
        private TextView userNoteView;
        private TextView timeView;

        private NoteItem item;
        /**
         * Holds the position from the last bind; it is passed to the dialogue on click.
         */
        private int position;

        private NoteViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(this);


        }

        private void bindViews(View v) {
            titleView = v.findViewById(R.id.tv_viewer_note_title);
            autoNoteView = v.findViewById(R.id.tv_viewer_auto_note);
            userNoteTagView = v.findViewById(R.id.tv_viewer_user_note_tag);
            userNoteView = v.findViewById(R.id.tv_viewer_user_note);
            timeView = v.findViewById(R.id.tv_viewer_note_time);
        }

        public void bind(NoteItem item, int position) {
            // A null item returns before any field or view changes, so the holder keeps its
            // previous content.
            if (item == null) return;

            this.item = item;
            this.position = position;

            // onBindViewHolder sets chapterTitle just before this call; a null or empty title
            // hides the title view.
            if (!TextUtils.isEmpty(item.chapterTitle)) {
                titleView.setText(item.chapterTitle);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            autoNoteView.setText(item.note.autoNote);

            // The tag and the user note are shown or hidden together, depending on whether the
            // user wrote a note.
            if (!TextUtils.isEmpty(item.note.userNote)) {
                userNoteView.setText(item.note.userNote);
                userNoteTagView.setVisibility(View.VISIBLE);
                userNoteView.setVisibility(View.VISIBLE);
            } else {
                userNoteTagView.setVisibility(View.GONE);
                userNoteView.setVisibility(View.GONE);
            }

            timeView.setText(item.note.noteTime);
        }

        @Override
        public void onClick(View v) {
            final int chapterId = item.chapterId;
            final String noteId = item.note.noteId;
            showNoteDialogue(chapterId, noteId, position);
        }
    }

    class NoteAdapter extends RecyclerView.Adapter<NoteViewHolder> {
        private List<NoteItem> items;
        private final LayoutInflater inflater;
        private NoteSelectListener listener;
        private final SparseArray<String> titles;

        public NoteAdapter(Context context, NoteSelectListener listener, SparseArray<String> itemTitles, List<NoteItem> items) {
            inflater = LayoutInflater.from(context);
            this.listener = listener;
            this.items = items;
            this.titles = itemTitles;
        }

        @Override
        public void onBindViewHolder(NoteViewHolder holder, int position) {
            NoteItem item = items.get(position);
            // Only the first note of a chapter shows the chapter title
            String title;
            if (position > 0) {
                // For chapter ids [2, 2, 5], rows 0 and 2 get the titles of chapters 2 and 5 and
                // row 1 gets null. The result is written into the NoteItem itself, so every bind
                // recomputes it from the current neighbouring rows.
                title = items.get(position - 1).chapterId == item.chapterId ? null : titles.get(item.chapterId);
            } else {
                title = titles.get(item.chapterId);
            }
            item.chapterTitle = title;
            holder.bind(item, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = inflater.inflate(R.layout.viewer_item_epub_menu_note, parent, false);
            return new NoteViewHolder(view);
        }
    }

    /**
     * Declares no methods; EpubActivity.getNoteSelectListener supplies the instance that
     * NoteAdapter stores.
     */
    public interface NoteSelectListener {
    }
}
