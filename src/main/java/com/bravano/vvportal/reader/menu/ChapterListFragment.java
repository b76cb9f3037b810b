/*
 * Shows the book's table of contents as an indented list for the reading menu, built from the
 * EpubState passed in the arguments bundle. The list is attached in onActivityCreated, once
 * onCreateView has read the state and found the RecyclerView and onAttachContext has set context
 * and host. Each row indents its title by level and greys out chapters past the page limit. A tap
 * on a row forwards the ChapterData to the host's listener only when that chapter is within the
 * limit.
 */
package com.bravano.vvportal.reader.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.epubx.activity.EpubActivity;
import com.bravano.vvportal.epubx.activity.entity.ChapterData;
import com.bravano.vvportal.epubx.activity.state.EpubState;

import java.util.ArrayList;

public class ChapterListFragment extends BaseFragment {

    private EpubState epubState;
    private Context context;
    private EpubActivity host;

    private RecyclerView recyclerView;

    /**
     * A null list becomes empty; otherwise the given list is used directly, without copying or
     * filtering.
     */
    class ChapterAdapter extends RecyclerView.Adapter<ChapterViewHolder> {

        private final LayoutInflater inflater;
        private ArrayList<ChapterData> items;
        private OnChapterClickListener listener;

        public ChapterAdapter(Context context, OnChapterClickListener listener, ArrayList<ChapterData> items) {
            inflater = LayoutInflater.from(context);
            this.listener = listener;
            this.items = new ArrayList<>();
            if (items != null) {
                this.items = items;
            }
        }

        @Override
        public void onBindViewHolder(ChapterViewHolder holder, int position) {
            ChapterData data = items.get(position);
            holder.bind(data);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.viewer_item_menu_bookmark, parent, false);
            ChapterViewHolder holder = new ChapterViewHolder(v);
            holder.setListener(listener);
            return holder;
        }
    }

    public interface OnChapterClickListener {
        void onChapterClick(ChapterData chapter);
    }

    class ChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView pageView;
        private OnChapterClickListener listener;
        private ChapterData chapter;
        private final int invalidColor;
        private final int validColor;

        public void setListener(OnChapterClickListener listener) {
            this.listener = listener;
        }

        public ChapterViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(this);
            // Both colors are resolved once per holder through the enclosing fragment's resources,
            // so holders must be created while it is attached.
            invalidColor = getResources().getColor(R.color.text_outline_title_invalid);
            validColor = getResources().getColor(R.color.text_outline_title);
        }

        private void bindViews(View itemView) {
            titleView = itemView.findViewById(R.id.tv_viewer_bookmark_title);
            pageView = itemView.findViewById(R.id.tv_viewer_bookmark_page);
            // The page number stays hidden, although bind still sets its text and color.
            pageView.setVisibility(View.GONE);
        }

        public void bind(ChapterData data) {
            if (data == null) {
                return;
            }
            chapter = data;
            StringBuilder titleBuilder = new StringBuilder();
            // Cases fall through on purpose: level 2 gets four spaces, level 1 gets two, and level
            // 3 or any other level gets none.
            switch (data.level) {
                case 2:
                    titleBuilder.append("  ");
                case 1:
                    titleBuilder.append("  ");
                case 3:
                default:
                    break;
            }
            titleBuilder.append(data.title);

            // chapters beyond the page limit are shown as unavailable
            if (epubState.pageLimited && data.pageIndex > epubState.pageLimit) {
                titleView.setTextColor(invalidColor);
                pageView.setTextColor(invalidColor);
            } else {
                titleView.setTextColor(validColor);
                pageView.setTextColor(validColor);
            }

            //set text
            titleView.setText(titleBuilder.toString());
            pageView.setText(String.valueOf(data.pageIndex));
        }

        @Override
        public void onClick(View v) {
            // chapters beyond the page limit are not clickable
            if (listener != null && (!epubState.pageLimited || (chapter.pageIndex <= epubState.pageLimit))) {
                listener.onChapterClick(chapter);
            }
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        this.context = context;
        host = (EpubActivity) getActivity();
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.rv_menu_menu);
    }

    private void setupList() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // When hasChapters is false, the chapter list is ignored and the adapter shows an empty
        // list.
        final ArrayList<ChapterData> list = epubState.hasChapters ? epubState.chapters : null;
        final ChapterAdapter adapter = new ChapterAdapter(context, host.getChapterClickListener(), list);
        recyclerView.post(() -> recyclerView.setAdapter(adapter));
    }

    public static ChapterListFragment newInstance(EpubState epubState) {
        ChapterListFragment fragment = new ChapterListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", epubState);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.viewer_fragement_menu_menu, container, false);
        // Only the state is read here; building the list waits for onActivityCreated.
        epubState = (EpubState) getArguments().getSerializable("epubState");
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
    }

    @Override
    public void onDetach() {
        context = null;
        host = null;
        super.onDetach();
    }
}
