/*
 * Shows one large book cover per ViewPager page, with an action button under the cover. Each page
 * is inflated fresh, sized from the LayoutDimens values, and filled through ImageLoader2 and
 * BookSetUtils2. The cover and the button both store their BookItem in a view tag, and this
 * adapter is the click listener for both, routing by view id. getItemPosition returns
 * POSITION_NONE, so each notifyDataSetChanged from setItems makes the pager rebuild every page.
 */
package com.bravano.vvportal.pager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import cn.syvevik.awBs2e4.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bookset.AppModeChecker;
import com.bravano.vvportal.bookset.BookSetUtils;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.dialog.DisplayUtils;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.model.BookItem;

import java.util.ArrayList;

public class BigCoverPagerAdapter extends PagerAdapter implements
        View.OnClickListener {
    private final ArrayList<BookItem> items;

    private final LayoutInflater inflater;

    private final LayoutDimens bookSet;

    private BookActionHandler listener;

    /**
     * Both mode flags are read once, in the constructor; a later mode change does not reach pages
     * built by this adapter.
     */
    private boolean hideAction;
    private boolean freeMode;

    /**
     * @param bookSet 书单宽高类型
     */
    public BigCoverPagerAdapter(Activity activity,
                                LayoutDimens bookSet,
                                ArrayList<BookItem> items,
                                BookActionHandler listener) {
        this.inflater = LayoutInflater.from(activity);
        this.bookSet = bookSet;

        this.listener = listener;

        this.hideAction = AppModeChecker.isModeThreeOrFive();
        this.freeMode = AppModeChecker.isModeOneOrFour();

        // A non-null list is kept as the adapter's own store, not copied, so setItems clears and
        // refills the caller's list.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    public void setItems(ArrayList<BookItem> items) {
        this.items.clear();

        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        BookItem item = items.get(position);

        // The view is inflated without attaching, then added by hand; it is also the key object
        // returned to the pager, which is why isViewFromObject compares identity.
        View itemView = inflater.inflate(R.layout.layout_big_cover, container, false);

        bindItem(itemView, item);

        container.addView(itemView);
        return itemView;
    }

    private void bindItem(View itemView, BookItem item) {

        ImageView actionButton = itemView.findViewById(R.id.btn_big_cover_action);
        NetworkImageView icon = itemView.findViewById(R.id.iv_big_cover);

        layoutItem(item, icon, itemView.findViewById(R.id.rl_big_cover_card), itemView);

        ImageLoader2.loadCover(icon, ImageLoader2.getCoverUrl(item), item.type);

        actionButton.setTag(R.id.book_set_goods_obj, item);
        icon.setTag(R.id.book_set_goods_obj, item);

        actionButton.setVisibility(hideAction ? View.INVISIBLE : View.VISIBLE);

        // setActionButton returns a free-type value, stored under its own tag key; onClick reads
        // it back under the same key and passes it to dispatchBookAction.
        int actionFreeType = BookSetUtils2.setActionButton(freeMode, item, actionButton, hideAction);
        icon.setTag(R.id.book_set_action_free_type, actionFreeType);

        actionButton.setOnClickListener(this);
        icon.setOnClickListener(this);
        
    }

    /**
     * The cover width is always bigCoverHeight, and only the cover height depends on the cover
     * type. For example, with bigCoverHeight 300 and bigCoverWidth 200, a square cover becomes 300
     * by 300 and any other cover becomes 300 wide by 200 tall.
     */
    private void layoutItem(BookItem item, NetworkImageView icon, View card, View itemView) {
        // book cover size
        int height = bookSet.bigCoverHeight;
        int width = bookSet.bigCoverWidth;

        // card layout param
        RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) card.getLayoutParams();

        // item layout param
        ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();

        // book cover layout param
        ViewGroup.LayoutParams coverParams = icon.getLayoutParams();

        // The int cast drops any fraction of the total page height.
        itemParams.height = (int) bookSet.bigCoverTotalHeight;

        boolean isSquareCover = BookSetUtils.isSquareCover(item.type);

        if (isSquareCover) {
            coverParams.height = height;
        } else {
            coverParams.height = width;
        }
        coverParams.width = height;

        // Square-cover cards are centred vertically; otherwise any CENTER_VERTICAL rule from the
        // layout file is removed, so the card keeps its default placement.
        if (isSquareCover) {
            cardParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            cardParams.removeRule(RelativeLayout.CENTER_VERTICAL);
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

    @Override
    public void onClick(View view) {
        // Taps that come too soon after the previous one are ignored, which keeps a double tap
        // from firing the action twice.
        if (DisplayUtils.isFastClick()) {
            return;
        }

        BookItem bookItem = (BookItem) view.getTag(R.id.book_set_goods_obj);
        int freeType = (int) view.getTag(R.id.book_set_action_free_type);
        if (bookItem != null) {
            // Only the cover and the action button have this listener; the cover opens the book
            // and the button runs the action chosen by its free type.
            switch (view.getId()) {
                case R.id.btn_big_cover_action:
                    BookSetUtils2.dispatchBookAction(listener, bookItem, freeType);
                    break;
                case R.id.iv_big_cover:
                    listener.onBookClick(bookItem);
                    break;
            }
        }
    }
}
