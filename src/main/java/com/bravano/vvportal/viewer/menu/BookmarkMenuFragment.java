/*
 * Lists the book's bookmarked pages in a RecyclerView inside the menu. The fragment takes the
 * shared menu data from the hosting activity. The adapter filters and sorts the bookmark pages
 * once, when it is built, and then finds each page's outline title through a page-to-index map.
 * Each row shows that title, or a formatted page label when there is none, and a tap passes the
 * page number to the activity, which acts as the BookmarkClickListener.
 */
package com.bravano.vvportal.viewer.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.app.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.book.outline.BookmarkItem;
import com.bravano.vvportal.viewer.book.data.MenuData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class BookmarkMenuFragment extends BaseFragment {

    /**
     * Valid between onAttachContext and onDetach; onCreateView reads menuData from it, so the view
     * must be created while attached.
     */
    private BookActivity activity;

    private RecyclerView recyclerView;

    /**
     * This is the activity's own MenuData object, so the adapter's filtering and sorting change
     * activity.menuData.bookmarkPages directly.
     */
    private MenuData menuData;

    public static BookmarkMenuFragment newInstance() {
        return new BookmarkMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_fragement_menu_bookmark, container, false);

        menuData = activity.menuData;

        bindViews(v);

        setupRecyclerView();

        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity =  (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);

        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The activity serves as both the inflating context and the click listener.
        final BookmarkAdapter adapter = new BookmarkAdapter(activity, activity, menuData.bookmarkPages, menuData.pageCount, menuData.limited, menuData.outlineItems, menuData.pageOutlineIndex);

        // The adapter is attached on a later pass of the view's message queue, not during
        // onCreateView.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.rv_menu_bookmark);
    }

    class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final LayoutInflater inflater;
        /**
         * Maps a page number to an index in items; a page absent from the map gets no outline
         * title.
         */
        private final HashMap<Integer, Integer> pageTitleMap;

        private ArrayList<Integer> bookmarkPages;
        private final ArrayList<BookmarkItem> items;

        private BookmarkClickListener listener;

        public BookmarkAdapter(Context context, BookmarkClickListener listener, ArrayList<Integer> bookmarkPages, int pageCount, boolean limited, ArrayList<BookmarkItem> items, HashMap<Integer, Integer> pageTitleMap) {
            inflater = LayoutInflater.from(context);
            this.bookmarkPages = bookmarkPages;
            this.listener = listener;

            // A null list is replaced with an empty one so that counting and binding work; the
            // replacement is not stored back into menuData.
            if (bookmarkPages == null) {
                this.bookmarkPages = new ArrayList<>();
            } else {
                // drop bookmarks that lie beyond the allowed page range, then sort ascending
                for (int i = this.bookmarkPages.size() - 1; i > -1; i--) {
                    Integer page = this.bookmarkPages.get(i);

                    if ((!limited && page > pageCount) || (limited && page > (pageCount - 1))) {
                        this.bookmarkPages.remove(page);
                    }
                }

                // Sorted ascending so the rows appear in page order, e.g. 7, 2, 5 becomes 2, 5, 7.
                Collections.sort(this.bookmarkPages, (t0, t1) -> t0 - t1);
            }

            this.items = items;
            this.pageTitleMap = pageTitleMap;
        }

        @Override
        public int getItemCount() {
            return bookmarkPages.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only ever creates BookmarkViewHolder, so this check always holds.
            if (holder instanceof BookmarkViewHolder) {
                Integer page = bookmarkPages.get(position);

                // The map's value is used directly as an index into items; a page missing from the
                // map leaves title null.
                Integer itemIndex = pageTitleMap.get(page);
                String title = null;

                if (itemIndex != null) title = items.get(itemIndex).title;

                ((BookmarkViewHolder) holder).bind(page, title);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.viewer_item_menu_bookmark, parent, false);
            BookmarkViewHolder holder = new BookmarkViewHolder(view);
            holder.setListener(listener);
            return holder;
        }

    }

    class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView pageView;

        private int page;

        /**
         * Set right after construction by onCreateViewHolder; with a null listener, taps do
         * nothing.
         */
        private BookmarkClickListener listener;

        public BookmarkViewHolder(View itemView) {
            super(itemView);

            bindViews(itemView);

            itemView.setOnClickListener(this);
        }

        /**
         * Stores the page so that onClick reports the row as it is bound now, since holders are
         * recycled across positions.
         */
        public void bind(int page, String title) {
            this.page = page;

            Resources resource = BaseApplication.instance.getResources();

            // Null and empty titles both fall back to the page-title format filled with the page
            // number.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                String format = resource.getString(R.string.viewer_page_title);
                titleView.setText(String.format(format, page));
            }

            // The page label comes from its own string resource, with the page number as its only
            // argument.
            String pageStr = resource.getString(R.string.sts_11024);
            pageView.setText(String.format(pageStr, page));
        }

        private void bindViews(View v) {
            titleView = v.findViewById(R.id.tv_viewer_bookmark_title);
            pageView = v.findViewById(R.id.tv_viewer_bookmark_page);
        }

        public void setListener(BookmarkClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onBookmarkClick(page);
        }
    }

    public interface BookmarkClickListener {
        void onBookmarkClick(int page);
    }

}
