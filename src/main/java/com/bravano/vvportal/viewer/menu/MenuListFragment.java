/*
 * Shows the book's outline as a list the reader can tap to jump to a page. The fragment takes the
 * shared menu data from the activity and builds the adapter in onActivityCreated. The adapter gets
 * the outline items, or an empty list when the book has no outline, and each row indents its title
 * by outline level. In a limited book, entries past limitPage are greyed and their taps ignored;
 * other entries report their page to the activity, which acts as the MenuItemClickListener.
 */
package com.bravano.vvportal.viewer.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.app.R;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.book.outline.BookmarkItem;
import com.bravano.vvportal.viewer.book.data.MenuData;

import java.util.ArrayList;

public class MenuListFragment extends BaseFragment {

    private BookActivity activity;

    private RecyclerView recyclerView;

    private MenuData menuData;

    public static MenuListFragment newInstance() {
        return new MenuListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_fragement_menu_menu, container, false);

        // Requires onAttachContext to have run; the view holders read menuData through the outer
        // fragment.
        menuData = activity.menuData;

        bindViews(v);

        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView is already bound.
        setupRecyclerView();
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

        // Without an outline the adapter gets null and substitutes an empty list, so no rows are
        // shown.
        ArrayList<BookmarkItem> menuList = menuData.hasOutline ? menuData.outlineItems : null;

        final MenuItemAdapter adapter = new MenuItemAdapter(activity, activity, menuList);

        // Setting the adapter is posted to the view's queue instead of happening inside
        // onActivityCreated.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.rv_menu_menu);
    }

    class MenuItemAdapter extends RecyclerView.Adapter<MenuListFragment.MenuItemViewHolder> {

        private final LayoutInflater inflater;

        private final ArrayList<BookmarkItem> items;

        private MenuItemClickListener listener;

        public MenuItemAdapter(Context context, MenuItemClickListener itemClickListener, ArrayList<BookmarkItem> items) {
            inflater = LayoutInflater.from(context);

            this.listener = itemClickListener;

            // A non-null list is kept by reference, not copied.
            if (items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items = items;
            }
        }

        @Override
        public void onBindViewHolder(MenuListFragment.MenuItemViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public MenuListFragment.MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the bookmark row layout, with its title and page views.
            View view = inflater.inflate(R.layout.viewer_item_menu_bookmark, parent, false);
            MenuListFragment.MenuItemViewHolder holder = new MenuListFragment.MenuItemViewHolder(view);
            holder.setListener(listener);
            return holder;
        }

    }

    class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView pageView;

        /**
         * Stored at bind time because holders are recycled and onClick must report the page of the
         * row as it is bound now.
         */
        private int page;

        private MenuItemClickListener listener;

        public MenuItemViewHolder(View itemView) {
            super(itemView);

            bindViews(itemView);

            itemView.setOnClickListener(this);
        }

        public void bind(BookmarkItem item) {
            page = item.page;

            // indent by outline level
            StringBuilder sb = new StringBuilder();
            // Level 2 falls through into case 1, giving four spaces; level 1 gets two, and any
            // other level gets none. E.g. a level-2 title "Intro" becomes "    Intro".
            switch (item.level) {
                case 2:
                    sb.append("  ");
                case 1:
                    sb.append("  ");
            }

            sb.append(item.title);

            // With limitPage 20, an item on page 21 is grey and one on page 20 is black; in an
            // unlimited book every row is black.
            if (menuData.limited && item.page > menuData.limitPage) {
                titleView.setTextColor(Color.GRAY);
                pageView.setTextColor(Color.GRAY);
            } else {
                titleView.setTextColor(Color.BLACK);
                pageView.setTextColor(Color.BLACK);
            }

            titleView.setText(sb.toString());

            // The bare page number, with no format string, unlike the bookmark list's page label.
            pageView.setText(String.valueOf(item.page));
        }

        private void bindViews(View v) {
            titleView = v.findViewById(R.id.tv_viewer_bookmark_title);
            pageView = v.findViewById(R.id.tv_viewer_bookmark_page);
        }

        public void setListener(MenuItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The same test as in bind, so a greyed row never reaches the listener.
                if (menuData.limited && page > menuData.limitPage) return;
                listener.onMenuItemClick(page);
            }
        }
    }

    public interface MenuItemClickListener {
        void onMenuItemClick(int page);
    }

}
