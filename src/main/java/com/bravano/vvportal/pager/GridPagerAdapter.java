/*
 * Splits a flat list of books into ViewPager pages of rowsPerPage items each. Every page is a
 * RecyclerView grid of the given column count, backed by its own ContentListAdapter. setData
 * copies the series' books, records whether all covers are square, and notifies. Each page adapter
 * then receives that flag along with the channel info. setRowsPerPage does not notify, so it
 * should be called before setData or followed by a refresh. POSITION_NONE makes every page rebuild
 * when the data changes.
 */
package com.bravano.vvportal.pager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.adapter.ListItemDecoration;
import com.bravano.vvportal.adapter.ContentListAdapter;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Series;

import java.util.ArrayList;

public class GridPagerAdapter extends PagerAdapter {
    private final ArrayList<BookItem> items;

    private final LayoutInflater inflater;

    private final Activity activity;
    private final LayoutDimens bookSet;

    private final int columns;
    /**
     * Must be positive, because getCount divides by it; it starts at 1 until setRowsPerPage
     * changes it.
     */
    private int rowsPerPage;

    private final boolean showDivider;
    private final boolean isBigCover;

    private Channel sectionInfo;

    private BookActionHandler listener;

    /**
     * Stays true for an empty list, because no item can turn it false.
     */
    private Boolean allSquareCovers;

    /**
     * @param columns  一行几列
     * @param bookSet layout of books
     */
    public GridPagerAdapter(Activity activity,
                            boolean showDivider,
                            boolean isBigCover,
                            int columns,
                            LayoutDimens bookSet,
                            BookActionHandler listener) {
        this.activity = activity;

        this.inflater = LayoutInflater.from(activity);

        this.showDivider = showDivider;
        this.isBigCover = isBigCover;

        this.columns = columns;
        this.rowsPerPage = 1;

        this.bookSet = bookSet;

        this.listener = listener;

        this.items = new ArrayList<>();

        this.allSquareCovers = true;
    }

    public void setRowsPerPage(int rowsPerPage) {
        this.rowsPerPage = rowsPerPage;
    }

    /**
     * series must be non-null; only its book list is read. channelInfo is kept and handed to each
     * page's adapter.
     */
    public void setData(Series series, Channel channelInfo) {
        items.clear();
        this.sectionInfo = channelInfo;

        if (series.books != null && !series.books.isEmpty()) {
            items.addAll(series.books);
        }

        // The flag is reset before the scan, and the scan stops at the first cover that is not
        // square.
        allSquareCovers = true;
        for (BookItem bookItem : items) {
            if(!BookSetUtils.isSquareCover(bookItem.type)){
                allSquareCovers = false;
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The page count is the ceiling of size / rowsPerPage. For example, 7 items with 3 per
        // page gives quotient 2 and remainder 1, so 3 pages; 6 items give exactly 2; 0 items give
        // 0.
        int size = items.size();
        int rest = size % rowsPerPage;
        int quotient = size / rowsPerPage;

        if (rest == 0) {
            return quotient;
        } else {
            return quotient + 1;
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.layout_list, container, false);

        // subListPage returns the slice of items for this page index.
        ArrayList<BookItem> rows = BookSetUtils2.subListPage(position, rowsPerPage, items);

        bindRow(itemView, rows);

        container.addView(itemView);
        return itemView;
    }

    private void bindRow(View itemView, ArrayList<BookItem> rows) {
        RecyclerView rvImg = itemView.findViewById(R.id.rv_img);

        // The grid has columns spans per row, and each page builds a fresh layout manager and
        // adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(BaseApplication.instance, columns);
        ContentListAdapter adapter = new ContentListAdapter(activity, rows, showDivider, isBigCover, columns,
                allSquareCovers, bookSet, listener, sectionInfo);

        rvImg.setHasFixedSize(true);

        rvImg.setLayoutManager(layoutManager);
        rvImg.setAdapter(adapter);
        rvImg.setFocusable(false);

        if (showDivider) {
            // The divider width depends on whether the list uses big or small covers; the
            // decoration also gets the channel's bottom size.
            int size = isBigCover ? R.dimen.banner_big_list_item_divider : R.dimen.banner_small_list_item_divider;
            rvImg.addItemDecoration(new ListItemDecoration(activity, size, 0, -1, bookSet.channelBotSize));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
