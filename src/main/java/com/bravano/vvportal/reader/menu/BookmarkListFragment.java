/*
 * Shows the reader's bookmarks as a vertical list inside the reading menu, built from the
 * EpubState passed in through the arguments bundle. setupList drops marker entries into a new
 * list, and the adapter then removes pages past lastAvailablePage and sorts the rest oldest first.
 * Each row shows a relative or absolute creation time and the bookmark text. A tap hands the row's
 * page, offset and chapter to the listener supplied by the host EpubActivity. onCreateView must
 * read the state before setupList runs, and onAttachContext must already have set context and
 * host.
 */
package com.bravano.vvportal.reader.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.epubx.activity.EpubActivity;
import com.bravano.vvportal.epubx.activity.entity.BookmarkData;
import com.bravano.vvportal.epubx.activity.state.EpubState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class BookmarkListFragment extends BaseFragment {

    private EpubState epubState;
    private Context context;
    private EpubActivity host;

    private RecyclerView recyclerView;

    /**
     * Reads epubState from the enclosing fragment, so it must be built after onCreateView has
     * loaded the state.
     */
    class BookmarkAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ArrayList<BookmarkData> items;
        private OnBookmarkClickListener listener;

        /**
         * The given list is filtered and sorted in place. setupList passes a fresh copy, so
         * epubState.bookmarks itself is not changed. A null list becomes an empty one.
         */
        BookmarkAdapter(Context context, OnBookmarkClickListener listener, ArrayList<BookmarkData> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.listener = listener;
            if (this.items == null) {
                this.items = new ArrayList<>();
            } else {
                //drop bookmarks past the last available page
                for (int i = this.items.size() - 1; i > -1; i--) {
                    BookmarkData item = this.items.get(i);
                    // Pages equal to lastAvailablePage are kept; only pages strictly greater are
                    // dropped.
                    if (item.pageIndex > epubState.lastAvailablePage) {
                        this.items.remove(item);
                    }
                }
                //sort by creation time
                Collections.sort(this.items, (o1, o2) -> o1.createTime - o2.createTime);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof BookmarkViewHolder) {
                BookmarkData data = items.get(position);
                ((BookmarkViewHolder) holder).bind(data);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.viewer_item_epubx_menu_bookmark, parent, false);
            BookmarkViewHolder holder = new BookmarkViewHolder(v);
            holder.setListener(listener);
            return holder;
        }
    }

    public interface OnBookmarkClickListener {
        void onBookmarkClick(int pageIndex, float offset, int chapterIndex);
    }

    /**
     * Copies page, offset and chapter from the last bound bookmark so that onClick can report them
     * without looking the item up again.
     */
    class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView timeView;
        private TextView textView;
        private int page;
        private float position;
        private int chapterIndex;

        private OnBookmarkClickListener listener;

        public void setListener(OnBookmarkClickListener listener) {
            this.listener = listener;
        }

        BookmarkViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(this);
        }

        private void bindViews(View itemView) {
            timeView = itemView.findViewById(R.id.tv_viewer_bookmark_time);
            TextView pageView = itemView.findViewById(R.id.tv_viewer_bookmark_page);
            textView = itemView.findViewById(R.id.tv_viewer_bookmark_text);
        }

        /**
         * gap is the bookmark's age in seconds, because createTime is in seconds. For example, gap
         * 150 gives "minutes ago" with 2, gap 7300 gives "hours ago" with 2, and gap 86400 or more
         * gives the formatted date. A null bookmark leaves the previous row content in place.
         */
        public void bind(BookmarkData bookmarkData) {
            if (bookmarkData == null) {
                return;
            }
            page = bookmarkData.pageIndex;
            position = bookmarkData.offset;
            chapterIndex = bookmarkData.chapterIndex;
            Resources resources = BaseApplication.instance.getResources();
            long timeInMils = System.currentTimeMillis();
            long gap = timeInMils / 1000 - bookmarkData.createTime;
            if (gap < 60) {
                //less than 1 minutes
                timeView.setText(resources.getString(R.string.epub_just_now));
            } else if (gap < 60 * 60) {
                //less than 1 hours
                String format = resources.getString(R.string.epub_minutes_ago);
                timeView.setText(String.format(format, (int) (gap / 60)));
            } else if (gap < 60 * 60 * 24) {
                //less than 1 days
                String format = resources.getString(R.string.epub_hours_ago);
                timeView.setText(String.format(format, (int) (gap / 3600)));
            } else {
                // getString resolves through the enclosing fragment, so the fragment must still be
                // attached when rows are bound.
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_time_format), Locale.getDefault());
                timeView.setText(sdf.format(new Date(bookmarkData.createTime * 1000L)));
            }
            textView.setText(bookmarkData.text);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onBookmarkClick(page, position, chapterIndex);
            }
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        this.context = context;
        // Casting the activity throws ClassCastException if this fragment is hosted by anything
        // other than an EpubActivity.
        host = (EpubActivity) getActivity();
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.rv_menu_bookmark);
    }

    private void setupList() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        //list remove all chapter tag type item
        ArrayList<BookmarkData> sourceData = epubState.bookmarks;

        // Entries whose text equals "epubx_book_mark" are skipped. Every bookmark's text must be
        // non-null here, or equals throws.
        ArrayList<BookmarkData> markList = new ArrayList<>();
        for (int i = 0; i < sourceData.size(); i++) {
            BookmarkData item = sourceData.get(i);
            if (!item.text.equals("epubx_book_mark")) {
                markList.add(item);
            }
        }

        final BookmarkAdapter adapter = new BookmarkAdapter(context, host.getBookmarkClickListener(), markList);
        // The adapter is built now but attached through the view's message queue, so rows are
        // created on a later loop pass.
        recyclerView.post(() -> recyclerView.setAdapter(adapter));
    }

    /**
     * The state travels as a Serializable argument and is read back in onCreateView.
     */
    public static BookmarkListFragment newInstance(EpubState epubState) {
        BookmarkListFragment fragment = new BookmarkListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", epubState);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.viewer_fragement_menu_bookmark, container, false);
        // Must come before setupList, which reads epubState both directly and through the adapter.
        epubState = (EpubState) getArguments().getSerializable("epubState");
        bindViews(view);
        setupList();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Releasing both references after detach keeps the fragment from holding the activity.
        context = null;
        host = null;
        super.onDetach();
    }
}
