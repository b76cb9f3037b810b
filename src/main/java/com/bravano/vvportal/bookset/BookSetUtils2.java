/*
 * Stateless helpers for the book store screens: they size banners, grids and covers, format
 * counts, times and prices, and bind book data to views. They hold no state of their own. They
 * read shared global state through BaseApplication.instance (resources, current user, app config,
 * baby info) and DisplayUtils (screen width, density, whether the device is a tablet, whether it
 * is in landscape), so results change with device and orientation. A read/login/buy code (0, 1, 2)
 * links several methods: getReadButtonType picks it, setActionButton draws and tags the button
 * with it, getBookActionType refines it, and dispatchBookAction turns it into a handler call.
 * checkInfoViews drives six private setters that fill the detail screen.
 */
package com.bravano.vvportal.bookset;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.syvevik.awBs2e4.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.database.dao.BookSizeCalculator;
import com.bravano.vvportal.display.DisplayUtils;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookDetailModel;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;
import com.bravano.vvportal.purchase.BookPurchaseParser;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.widget.FixedSpeedScroller;
import com.bravano.vvportal.viewpager.ScrollSpeedConfig;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class BookSetUtils2 {

    /**
     * 创景图横幅宽度自适应
     * <p>
     * guest:n, user:y
     * <p>
     * pad_p:n, pad_l:y
     * <p>
     * ipad:0.358*w, iphone:0.375*w
     * <p>
     * ipad:0.208*w, iphone:0.31*w
     */
    public static float getBannerWidth(boolean isGuest, int horizontal) {
        // Picks the share of usable width that the banner takes, chosen by guest/user and
        // tablet/phone. For example, a signed-in phone user with a 1080 px screen and horizontal
        // 40 gets (1080 - 40) * 0.375 = 390 px.
        float widthProportion;
        widthProportion = isGuest ? (DisplayUtils.isTablet() ? .208f : .31f) : (DisplayUtils.isTablet() ? .358f : .375f);

        float scrW;
        // Only signed-in users on a landscape tablet lose the banner side margins, counted twice
        // for left and right; every other case uses the full screen width.
        if (DisplayUtils.isTablet() && DisplayUtils.isLandscape() && !isGuest) {
            scrW = DisplayUtils.getScreenWidth() - BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.iv_big_banner_margin_pad_land) * 2;
        } else {
            scrW = DisplayUtils.getScreenWidth();
        }
        // Truncating to int before subtracting drops any fractional pixel left by the margin
        // subtraction.
        int width = (int) scrW;
        return (width - horizontal) * widthProportion;
    }

    /**
     * 获取书籍item size
     */
    private static double parseSizeMb(BookDetailModel bookDetailModel) {
        // fileSize is a byte count held as text, so it is divided by 1024 twice. For example,
        // "1572864" gives 1.5.
        try {
            return Double.parseDouble(bookDetailModel.fileSize) / 1024 / 1024;
        } catch (NumberFormatException ignored) {
        }
        // Text that cannot be parsed yields 0, which the size label then shows as 0.00.
        return 0;
    }

    /**
     * 更新书籍标签的可视化属性
     */
    public static int setFlagVisibility(Series series, ImageView ivBookFlag) {
        // The flag shows only when both the tag switch and the tag style are on. A series with
        // media hides it even then.
        if (BookSetUtils.isTagOn(series.tagSwitch) && BookSetUtils.isTagStyleOn(series.tagStyle)) {
            if (series.hasMedia()) {
                ivBookFlag.setVisibility(View.INVISIBLE);
                // Returns 0 only for the tags-on series with media. Every other path returns 2,
                // whether the flag ended visible or invisible.
                return 0;
            }
            ivBookFlag.setVisibility(View.VISIBLE);
        } else {
            ivBookFlag.setVisibility(View.INVISIBLE);
        }
        return 2;
    }

    /**
     * 设置行动按钮
     *
     * @return 购买类型标识
     */
    public static int setActionButton(boolean isGuest, BookItem book, ImageView ivActionButton, boolean is_single) {
        // Gets the code 0 (read), 1 (login) or 2 (buy) from the book's charge and purchased state,
        // as returned by getReadButtonType.
        int action_type = BookSetUtils2.getReadButtonType(book, book.charge, book.purchased);
        // In single mode the button is removed from layout, yet the branch below still tags it
        // with the action code.
        ivActionButton.setVisibility(is_single ? View.GONE : View.VISIBLE);
        switch (action_type) {
            case 2:
                setBuyButtonImage(isGuest, ivActionButton, is_single);
                break;
            case 1:
                setLoginButtonImage(isGuest, ivActionButton, is_single);
                break;
            case 0:
            default:
                setReadButtonImage(isGuest, ivActionButton, is_single);
                break;
        }
        return action_type;
    }

    /**
     * Column count grows with screen class: 1 on phones, 2 on portrait tablets, 3 on landscape
     * tablets.
     */
    public static GridLayoutManager createGridLayoutManager(Context context) {
        int spanCount;
        if (DisplayUtils.isTablet()) {
            if (DisplayUtils.isLandscape()) {
                spanCount = 3;
            } else {
                spanCount = 2;
            }
        } else {
            spanCount = 1;
        }
        return new GridLayoutManager(context, spanCount);
    }

    public static String formatReadCount(int count) {
        // The "#.#" pattern keeps at most one decimal and drops a trailing .0, so 2.0 prints as
        // "2".
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        // Below 1000 the raw count is shown. For example, 999 gives "999".
        if (count < 1000) {
            String formatResult = decimalFormat.format(count);
            return BaseApplication.instance.getString(R.string.read_count, formatResult);
        }

        // From 1000 up to 9999 the value is in thousands. For example, 1234 gives "1.2".
        if (count < 10000) {
            String formatResult = decimalFormat.format(((float) count / 1000));
            return BaseApplication.instance.getString(R.string.read_thousand, formatResult);
        }

        // From 10000 up to 9999999 the value is in units of ten thousand. For example, 25000 gives
        // "2.5" and 1234567 gives "123.5".
        if (count < 10000000) {
            String formatResult = decimalFormat.format(((float) count / 10000));
            return BaseApplication.instance.getString(R.string.read_thousand_10, formatResult);
        }

        // At 10000000 and above the value is in units of ten million. For example, 25000000 gives
        // "2.5".
        String formatResult = decimalFormat.format(((float) count / 10000000));
        return BaseApplication.instance.getString(R.string.read_million_10, formatResult);
    }

    public static String formatTimeAgo(Context context, long last_time) {
        // Uses the no-suffix string set.
        return formatTimeAgoWithSuffix(context, last_time, false);
    }

    /**
     * last_time is in seconds since the epoch, matching now_time below. with_suffix only switches
     * between the two sets of string resources.
     */
    public static String formatTimeAgoWithSuffix(Context context, long last_time, boolean with_suffix) {
        String formatResult;
        long now_time = System.currentTimeMillis() / 1000;

        // An unknown time (0) or one not in the past is shown as one minute ago, rather than zero
        // or a negative delta.
        if (last_time == 0 || now_time <= last_time) {
            formatResult = with_suffix ? String.format(context.getString(R.string.epub_minutes_ago), 1) : String.format(context.getString(R.string.update_minutes_ago), 1);
            return formatResult;
        }

        long delt_time = now_time - last_time;

        // Up to one hour (3600 s inclusive) is shown in whole minutes. For example, 90 s gives 1
        // and 3600 s gives 60. Deltas under a minute are raised to 1.
        if (delt_time <= 60 * 60) {
            delt_time /= 60;
            delt_time = delt_time != 0 ? delt_time : 1;
            formatResult = with_suffix ? String.format(context.getString(R.string.epub_minutes_ago), delt_time) : String.format(context.getString(R.string.update_minutes_ago), delt_time);
            return formatResult;
        }

        // Up to 24 hours inclusive is shown in whole hours. For example, 7200 s gives 2 and 86400
        // s gives 24.
        if (delt_time <= 60 * 60 * 24) {
            delt_time /= 60 * 60;
            delt_time = delt_time != 0 ? delt_time : 1;
            formatResult = with_suffix ? String.format(context.getString(R.string.epub_hours_ago), delt_time) : String.format(context.getString(R.string.update_hours_ago), delt_time);
            return formatResult;
        }

        // Up to 48 hours inclusive reads as "yesterday" whatever the calendar day. For example,
        // 100000 s lands here.
        if (delt_time <= 60 * 60 * 24 * 2) {
            formatResult = with_suffix ? context.getString(R.string.update_yesterday_suffix) : context.getString(R.string.update_yesterday);
            return formatResult;
        }

        // Anything older shows an absolute date. The pattern comes from resources and uses the
        // device default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                context.getString(R.string.date_format), Locale.getDefault());
        // last_time is converted back to milliseconds for Date.
        formatResult = with_suffix ? String.format(context.getString(R.string.update_date_suffix), simpleDateFormat.format(new Date(last_time * 1000))) :
                String.format(context.getString(R.string.update_date), simpleDateFormat.format(new Date(last_time * 1000)));
        return formatResult;
    }

    public static String formatTitleText(Context context, String title) {
        return String.format(context.getString(R.string.book_title_marks), title);
    }

    public static String getDisplayTitle(BookItem book) {
        // Prefers the short name and falls back to the full name when the short name is null or
        // empty.
        return TextUtils.isEmpty(book.shortName) ? book.name : book.shortName;
    }

    /**
     * 加载书籍封面并按封面类型设置尺寸
     *
     * @return 封面地址
     */
    public static String setCoverImage(BookDetailModel model, NetworkImageView ivCover, Resources resources) {
        // The cover is loaded by type before sizing, and the URL is returned to the caller.
        String coverUrl = ImageLoader2.getCoverUrl(model.book);
        ImageLoader2.loadCover(ivCover, coverUrl, model.book.type);
        ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
        int height;
        int width;
        // Square cover types use the book width for both sides. Other types use separate width and
        // height dimensions.
        if (BookSetUtils.isSquareCover(model.book.type)) {
            height = resources.getDimensionPixelSize(R.dimen.book_detail_book_width);
            width = height;
        } else {
            height = resources.getDimensionPixelSize(R.dimen.book_detail_book_height);
            width = resources.getDimensionPixelSize(R.dimen.book_detail_book_width);
        }
        // The existing layout params object is edited in place and not passed back through
        // setLayoutParams.
        layoutParams.height = height;
        layoutParams.width = width;
        ivCover.setVisibility(View.VISIBLE);
        return coverUrl;
    }

    public static String getDisplayName(Series series) {
        return TextUtils.isEmpty(series.shortName) ? series.name : series.shortName;
    }

    /**
     * Returns page number page (0-based) of a list split into chunks of pageCount items.
     */
    public static ArrayList subListPage(int page, int pageCount, List list) {
        int size = list.size();
        ArrayList subList = new ArrayList();

        // A full page is copied when it fits. Otherwise the tail from page * pageCount to the end
        // is copied. For example, page 2 of 10 with 25 items gives indices 20 to 24, and a page
        // past the end gives an empty list.
        if ((page + 1) * pageCount <= size) {
            for (int i = 0; i < pageCount; i++) {
                subList.add(list.get(page * pageCount + i));
            }
        } else {
            for (int i = page * pageCount; i < size; i++) {
                subList.add(list.get(i));
            }
        }

        return subList;
    }

    /**
     * Does nothing for any activity other than BookStoreActivity.
     */
    public static void refreshBookSetActivity(Activity activity) {
        if (activity instanceof BookStoreActivity) {
            ((BookStoreActivity) activity).refreshBookSet();
        }
    }

    public static void clearMargins(View vh) {
        // The view must sit in a RecyclerView, otherwise this cast throws ClassCastException.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vh.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
    }

    public static void setTopMargin(View vh, Channel channel) {
        int margin;

        // The channel stores separate top spacings for phones, portrait tablets and landscape
        // tablets, all in dp.
        if (DisplayUtils.isTablet()) {
            if (DisplayUtils.isLandscape()) {
                margin = channel.topSplitPadLand;
            } else {
                margin = channel.topSplitPad;
            }
        } else {
            margin = channel.topSplitPhone;
        }

        // Converts dp to pixels and truncates. For example, 8 dp at density 2.75 gives 22 px.
        margin = (int) (margin * DisplayUtils.getDisplayMetrics().density);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vh.getLayoutParams();
        layoutParams.setMargins(0, margin, 0, 0);
    }

    /**
     * Splits gridWidth evenly into bookCountPerRow columns, then removes both side margins and
     * both shadow widths.
     */
    private static int calcGridItemWidth(int gridWidth, int horizontalMargin, int bookShadowWidth, int bookCountPerRow) {
        return gridWidth / bookCountPerRow - horizontalMargin * 2 - bookShadowWidth * 2;
    }

    public static int getBookActionType(int action_type, BookItem bookItem) {
        // Group or collection books with child books always get 2. Other books go on to the free
        // check.
        if ((!bookItem.isGroupBook() && !bookItem.isCollectionBook()) || bookItem.childBooks.isEmpty()) {
            // Whether a book is free comes from its free flag when BookSetUtils says the flag
            // applies, and otherwise from charge being 0.
            boolean free = BookSetUtils.usesFreeFlag(bookItem) ? bookItem.isFree() : bookItem.charge == 0;
            if (free) {
                // For a free book, a buy code 2 becomes read 0 and a login code 1 stays 1. Every
                // other case, including a free book with code 0 and any non-free book, returns 2.
                if (action_type == 2) {
                    return 0;
                }
                if (action_type == 1) {
                    return 1;
                }
            }
            return 2;
        }
        return 2;
    }

    public static int getMediaLayoutType(int orientation, MediaItem mi, int videoSize) {
        int layoutType;
        // When the orientation is landscape or portrait and the item's sortOrder is past
        // videoSize, the layout depends only on orientation: 6 for portrait, 5 for landscape.
        // Otherwise type 12 gives 4 and everything else gives 1.
        if ((orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) && mi.sortOrder > videoSize) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutType = 6;
            } else {
                layoutType = 5;
            }
        } else if (mi.type == 12) {
            layoutType = 4;
        } else {
            layoutType = 1;
        }
        return layoutType;
    }

    /**
     * Same choice as setTopMargin, but it uses the channel's inner spacing values and returns
     * pixels instead of applying them.
     */
    public static int getScaledMargin(Channel channel) {
        int margin;
        if (DisplayUtils.isTablet()) {
            if (DisplayUtils.isLandscape()) {
                margin = channel.insideSplitPadLand;
            } else {
                margin = channel.insideSplitPad;
            }

        } else {
            margin = channel.insideSplitPhone;
        }

        margin = (int) (margin * DisplayUtils.getDisplayMetrics().density);

        return margin;
    }

    /**
     * Codes 1, 2 and 3 pick the audio, video and multimedia badge. Any other code hides the view
     * and leaves its current image as it was. A null view is ignored.
     */
    public static void setBookFlag(ImageView view, int flag) {
        if (view == null) {
            return;
        }

        int imgResId;
        if (flag == 1) {
            view.setVisibility(View.VISIBLE);
            imgResId = R.mipmap.book_flag_audio;
        } else if (flag == 3) {
            view.setVisibility(View.VISIBLE);
            imgResId = R.mipmap.book_flag_multimedia;
        } else if (flag == 2) {
            view.setVisibility(View.VISIBLE);
            imgResId = R.mipmap.book_flag_video;
        } else {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        view.setImageResource(imgResId);
    }

    public static void setPriceLabel(TextView tvLabel, int status, int vipCount, Context context, BookDetailModel model) {
        String labelPrice;
        // Statuses 1, 2 and 4, and status 3 when vipCount is 0, show the count readable through
        // VIP. All others show the total count.
        if (status == 1 || status == 4 || status == 2 || (status == 3 && vipCount == 0)) {
            labelPrice = String.format(context.getString(R.string.vip_readable_count), model.availableCount);
        } else {
            labelPrice = String.format(context.getString(R.string.price_label_total_count), model.totalCount);
        }

        TextViewUtils.setTextIfValid(tvLabel, labelPrice);
    }

    public static void setStatusText(TextView textView, int state, Resources resources) {
        TextViewUtils.setTextIfValid(textView,
                resources.getString(BookSetUtils.isSingleType(state) ? R.string.start_reading : R.string.start_learning));
    }

    public static void setHintText(TextView tvHint, Resources resources) {
        TextViewUtils.setTextIfValid(tvHint, resources.getString(R.string.buy_to_read_all));
    }

    /**
     * Only tablets are changed; on phones the cover keeps its layout from XML.
     */
    public static void layoutCover(ConstraintLayout container, View cover, int titleId) {

        if (DisplayUtils.isTablet()) {

            // The tablet cover has a fixed size given in dp. It is converted to pixels for the
            // current display below.
            final float coverHeight = 603;
            final float coverWidth = 375;

            // Landscape uses a smaller top gap, 30 dp against 60 dp in portrait.
            int topMarginDp = DisplayUtils.isLandscape() ? 30 : 60;

            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, coverHeight, DisplayUtils.getDisplayMetrics());
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, coverWidth, DisplayUtils.getDisplayMetrics());
            int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMarginDp, DisplayUtils.getDisplayMetrics());

            // The title's bottom constraint is cleared by cloning the current constraints,
            // clearing them, and applying them back. This must happen before the new cover size is
            // set.
            ConstraintSet constraintSet = new ConstraintSet();

            constraintSet.clone(container);
            constraintSet.clear(titleId, ConstraintSet.BOTTOM);
            constraintSet.applyTo(container);

            ConstraintLayout.MarginLayoutParams layoutParams = (ConstraintLayout.MarginLayoutParams) cover.getLayoutParams();

            layoutParams.width = width;
            layoutParams.height = height;

            layoutParams.topMargin = topMargin;

            cover.setLayoutParams(layoutParams);
        }
    }

    /**
     * This path ends with the discount view always VISIBLE, unless an early return hid it.
     */
    public static void setBuyButtons(BookItem bookItem, TextView tvDiscountPrice, TextView tvSalePrice) {
        updateBuyButtons(bookItem, tvDiscountPrice, tvSalePrice, false, false, false, false);
    }

    public static void setBuyButtonsWithFlag(BookItem bookItem, TextView tvDiscountPrice, TextView tvSalePrice, boolean is_single) {
        // This path hides the discount view (INVISIBLE) when there is no discount or in single
        // mode.
        updateBuyButtons(bookItem, tvDiscountPrice, tvSalePrice, false, false, true, is_single);
    }

    /**
     * The three flags choose how the discount view's visibility is set at the end. The early
     * returns for sold-out books and charge 4 skip that step and hide both price views.
     */
    private static void updateBuyButtons(BookItem bookItem, TextView tvDiscountPrice, TextView tvSalePrice, boolean force_show, boolean force_hide, boolean handle_single, boolean is_single) {
        Resources resources = BaseApplication.instance.getResources();
        BookStateListener bookPurchase = bookItem.state;
        // A sold-out state hides both prices and stops before any text is written.
        if (bookPurchase != null && bookPurchase.isSoldOut()) {
            tvSalePrice.setVisibility(View.INVISIBLE);
            tvDiscountPrice.setVisibility(View.INVISIBLE);
            return;
        }
        // Charge 4 hides both views and returns. Any other charge makes both views visible again
        // before their text is set.
        if (setReadStatus(bookItem.charge, tvDiscountPrice, tvSalePrice)) return;
        double originalPrice = TextViewUtils.getSalePrice(bookItem);
        boolean hasDiscount = false;
        // Charge 2 shows login-free text and charge 1 shows free text. Each may strike through the
        // original price. Other charges show the original price and compare it with the discount
        // price.
        switch (bookItem.charge) {
            case 2:
                TextViewUtils.setTextIfValid(tvSalePrice,
                        resources.getString(R.string.price_login_free));
                hasDiscount = TextViewUtils.setStrikeOrClear(resources, tvDiscountPrice, originalPrice);
                break;
            case 1:
                TextViewUtils.setTextIfValid(tvSalePrice,
                        resources.getString(R.string.price_free));
                hasDiscount = TextViewUtils.setStrikeOrClear(resources, tvDiscountPrice, originalPrice);
                break;
            default:
                TextViewUtils.setPriceText(resources, tvSalePrice, originalPrice);
                double finalPrice = TextViewUtils.getDiscountPrice(bookItem);
                hasDiscount = TextViewUtils.applyStrikePrice(resources, tvDiscountPrice, finalPrice, originalPrice);
                break;
        }

        // 处理按钮是否可见
        int visibility;
        // force_show keeps the view only for a discount and when force_hide is false.
        // setReadButtons passes both as true, so its result is always GONE.
        if (force_show) {
            visibility = hasDiscount && !force_hide ? View.VISIBLE : View.GONE;
        } else if (handle_single) {
            visibility = !hasDiscount || is_single ? View.INVISIBLE : View.VISIBLE;
        } else {
            visibility = View.VISIBLE;
        }
        tvDiscountPrice.setVisibility(visibility);
    }

    public static void setVipCountText(BookDetailModel dm, int vipCount, Resources resources, TextView tvOriginal) {
        // Same status rule as setPriceLabel, but here it is applied to the book's charge.
        int bookType = dm.book.charge;
        if (bookType == 1 || bookType == 4 || bookType == 2 || (bookType == 3 && vipCount == 0)) {
            setVipCountText(dm, tvOriginal, resources);
        } else {
            TextViewUtils.setTextIfValid(tvOriginal,
                    resources.getString(R.string.detail_total_count, dm.totalCount));
        }
    }

    private static void setVipCountText(BookDetailModel dm, TextView textView, Resources resources) {
        // Single-type books use the "learnable" wording and others the "readable" wording. Both
        // use the same available count.
        boolean is_single = BookSetUtils.isSingleType(dm.book.type);
        TextViewUtils.setTextIfValid(textView,
                resources.getString(is_single ? R.string.vip_learnable_count : R.string.vip_readable_count, dm.availableCount));
    }

    /**
     * actionType follows the codes from getReadButtonType: 2 buys with an empty second argument, 1
     * asks to log in, and any other value reads.
     */
    public static void dispatchBookAction(BookActionHandler clickHandler, BookItem bookItem, int actionType) {
        if (actionType == 2) {
            clickHandler.onBuy(bookItem, "");
        } else if (actionType == 1) {
            clickHandler.onLogin();
        } else {
            clickHandler.onRead(bookItem);
        }
    }

    public static void setPaddingByType(MediaLayoutInfo mediaLayoutInfo, int paddingDefault, int paddingLandscape, int paddingPortrait, View layoutContent) {
        int padding;
        // Mode 2 takes the portrait padding, mode 1 the landscape padding, and any other mode the
        // default. Only the left padding is set; the other sides are zeroed.
        if (mediaLayoutInfo.mode == 2) {
            padding = paddingPortrait;
        } else if (mediaLayoutInfo.mode == 1) {
            padding = paddingLandscape;
        } else {
            padding = paddingDefault;
        }

        layoutContent.setPadding(padding, 0, 0, 0);
    }

    public static void setPagerScrollSpeed(ScrollSpeedConfig scrollSpeedConfig, ViewPager vpMultimedia, int duration) {
        try {
            // Uses reflection to replace ViewPager's private mScroller with a FixedSpeedScroller.
            // If the field is missing or cannot be accessed, the stack trace is printed and the
            // pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(vpMultimedia.getContext(), scrollSpeedConfig);
            mScroller.set(vpMultimedia, scroller);
            // The duration is set on the scroller after it is installed; it is the same object the
            // pager now holds.
            scroller.duration = duration;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static void setBuyButtonImage(boolean isGuest, ImageView ivActionButton, boolean is_single) {
        // Single mode keeps the current image and description but still tags the view with code 2,
        // so code reading the tag sees buy.
        if (!is_single) {
            ivActionButton.setImageResource(isGuest ? R.mipmap.btn_book_set_buy : R.mipmap.btn_book_set_buy_2);
            ivActionButton.setContentDescription(ivActionButton.getResources().getString(R.string.action_buy));
        }
        ivActionButton.setTag(R.id.book_set_action_free_type, 2);
    }

    public static void setPurchaseHint(boolean isGuest, TextView tvPurchaseInfo, BookStateListener state, Resources r, int budgetDot, int priceDot) {
        // Checks the three validity kinds in order: unlimited, day-limited, period-limited. If
        // none match, the view's visibility and text are left as they were. budgetDot 1 adds buy
        // tips in each branch.
        if (state.isUnlimited(priceDot)) {
            if (budgetDot == 1) {
                tvPurchaseInfo.setVisibility(View.VISIBLE);
                setBuyTips(isGuest, tvPurchaseInfo, false);
            } else {
                tvPurchaseInfo.setVisibility(View.INVISIBLE);
            }
        } else if (state.isDayLimited(priceDot)) {
            // For a day-limited purchase, the valid-days line is followed by a blank line and the
            // tips when budgetDot is 1.
            String info = r.getString(R.string.purchase_valid_days, state.getDays(priceDot));
            if (budgetDot == 1) {
                String tips = isGuest ? r.getString(R.string.guest_buy_tips) : r.getString(R.string.user_buy_tips);
                info = info + "\n\n" + tips;
            }
            tvPurchaseInfo.setVisibility(View.VISIBLE);
            TextViewUtils.setTextIfValid(tvPurchaseInfo, info);
        } else if (state.isPeriodLimited(priceDot)) {
            // Start and end times are in seconds and are turned into milliseconds for Date, then
            // formatted with the dot date pattern from resources.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(r.getString(R.string.date_format_dot), Locale.getDefault());
            long startTime = state.getStartTime(priceDot);
            long endTime = state.getEndTime(priceDot);
            String period = r.getString(R.string.purchase_valid_period, simpleDateFormat.format(new Date(startTime * 1000L)),
                    simpleDateFormat.format(new Date(endTime * 1000L)));
            tvPurchaseInfo.setVisibility(View.VISIBLE);
            String info;
            if (budgetDot == 1) {
                String tips = isGuest ? r.getString(R.string.guest_buy_tips) : r.getString(R.string.user_buy_tips);
                info = period + "\n" + tips;
            } else {
                // Without budget tips, a short limited-time label is shown in place of the period
                // dates.
                info = r.getString(R.string.purchase_limited_time);
            }
            TextViewUtils.setTextIfValid(tvPurchaseInfo, info);
        }
    }

    /**
     * Returns true for status 4, after hiding both price views, so the caller stops. Any other
     * status shows both views and returns false.
     */
    private static boolean setReadStatus(int action_status, TextView tvDiscountPrice, TextView tvSalePrice) {
        if (action_status == 4) {
            tvDiscountPrice.setVisibility(View.INVISIBLE);
            tvSalePrice.setVisibility(View.INVISIBLE);
            return true;
        } else {
            tvDiscountPrice.setVisibility(View.VISIBLE);
            tvSalePrice.setVisibility(View.VISIBLE);
            return false;
        }
    }

    public static void setBuyTips(boolean isGuest, TextView tvTips, boolean isSingle) {
        // Guests see the VIP tips in single mode and the guest tips otherwise. Signed-in users
        // always see the user tips; isSingle does not matter for them.
        tvTips.setText(isGuest ? isSingle ? R.string.guest_buy_tips_vip : R.string.guest_buy_tips : R.string.user_buy_tips);
    }

    /**
     * Each view in the varargs array gets the same clickable flag. A null element would throw.
     */
    public static void setClickableAll(boolean clickable, View... views) {
        for (View view : views) {
            view.setClickable(clickable);
        }
    }

    public static float getDefaultBannerWidth() {
        // Uses the signed-in (non-guest) proportion and subtracts no horizontal space.
        return getBannerWidth(false, 0);
    }

    public static boolean setTitleBar(int bsStyle, String channelTitle, String seriesTitle, ChannelTitleBar channelTitleBar) {
        return setTitleBarWithFlag(bsStyle, channelTitle, seriesTitle, channelTitleBar, false);
    }

    public static boolean setTitleBarWithFlag(int bsStyle, String channelTitle, String seriesTitle, ChannelTitleBar channelTitleBar, boolean is_recommend) {
        // Only style 2 shows titles. Empty titles and the literal text "null" both become null
        // first. The return value tells the caller whether style 2 was applied.
        if (bsStyle == 2) {
            channelTitle = TextUtils.isEmpty(channelTitle) || channelTitle.equals("null") ? null : channelTitle;
            seriesTitle = TextUtils.isEmpty(seriesTitle) || seriesTitle.equals("null") ? null : seriesTitle;
            channelTitleBar.setTitles(channelTitle, seriesTitle, is_recommend);
            return true;
        } else {
            channelTitleBar.setTitles(null, null, is_recommend);
            return false;
        }
    }

    public static boolean checkInfoViews(TextView tvReadInfo, TextView tvIntroduction, TextView tvFileSize, TextView tvUserName, TextView tvTag, TextView tvPurchaseState, BookDetailModel model, Resources resources) {
        // All six setters run every time, because each result is stored before they are combined,
        // so every view gets its visibility updated.
        boolean has_user_name = setUserNameText(tvUserName, model, resources);
        boolean has_tag = setTagText(tvTag, model, resources);
        boolean has_file_size = setFileSizeText(tvFileSize, model, resources);
        boolean has_discount = setDiscountText(tvReadInfo, model, resources);
        boolean has_intro = setDescriptionText(tvIntroduction, model, resources);
        boolean has_status = setPurchaseStatus(tvPurchaseState, model.book, resources);
        // Returns true only when none of the six views ended up showing content.
        return !(has_user_name || has_tag || has_file_size || has_discount || has_intro || has_status);
    }

    private static boolean setTagText(TextView tvSubTitle, BookDetailModel model, Resources resources) {
        if (!TextUtils.isEmpty(model.tags)) {
            tvSubTitle.setVisibility(View.VISIBLE);
            String format = resources.getString(R.string.detail_tags) + model.tags;
            SpannableString spannableString = new SpannableString(format);
            // The first three characters, taken as the tag prefix, use the item text colour and
            // the rest is blue. The span ends assume the prefix string is at least three
            // characters long.
            spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.book_detail_book_item_text)), 0, 3, 0);
            spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.blue)), 3, format.length(), 0);
            tvSubTitle.setText(spannableString);
            return true;
        } else {
            tvSubTitle.setVisibility(View.GONE);
            return false;
        }
    }

    private static boolean setPurchaseStatus(TextView tvPurchaseState, BookDetail bookDetail, Resources resources) {
        BookStateListener state = null;
        try {
            // Any exception while parsing the states is caught and printed, and leaves state null,
            // which hides the view.
            state = BookPurchaseParser.parseStates(bookDetail.states);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (state == null) {
            tvPurchaseState.setVisibility(View.INVISIBLE);
        } else {
            // Calls the hint as a signed-in user with budgetDot 2, so no buy tips are appended,
            // and with priceDot 1.
            setPurchaseHint(false, tvPurchaseState, state, resources, 2, 1);
        }

        // The result is read back from the view's visibility, because setPurchaseHint returns
        // nothing.
        return tvPurchaseState.getVisibility() == View.VISIBLE;
    }

    /**
     * Copies the action status into the book's readStatus. Status 0 is stored as 1 and is the only
     * case that reports readable. Unknown statuses leave readStatus unchanged and return false.
     */
    private static boolean setReadStatus(BookItem bookItem, int action_status) {
        boolean is_readable = false;
        switch (action_status) {
            case 4:
                bookItem.readStatus = 4;
                break;
            case 1:
                bookItem.readStatus = 1;
                break;
            case 3:
                bookItem.readStatus = 3;
                break;
            case 0:
                bookItem.readStatus = 1;
                is_readable = true;
                break;
            case 2:
                bookItem.readStatus = 2;
                break;
        }
        return is_readable;
    }

    public static boolean setVisibilityByCount(List list, View tvMore, int count, boolean is_single) {
        boolean is_visible = false;
        // The "more" view shows only when the list has more than count items. In single mode it is
        // removed with GONE; otherwise it is hidden with INVISIBLE and keeps its space.
        if (list != null && !list.isEmpty() && list.size() > count) {
            tvMore.setVisibility(View.VISIBLE);
            is_visible = true;
        } else {
            tvMore.setVisibility(is_single ? View.GONE : View.INVISIBLE);
        }

        return is_visible;
    }

    public static int[] getBookSetSizes() {
        int bookShadowWidth = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.card_shadow_vertical);
        int horizontalMargin = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.card_shadow_horizontal);
        int bookTagWidth = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.bs_book_btn_delete_size);
        int bookTitleHeight = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.bs_item_layout_margin_t);
        // The bs_book_bg_width dimension becomes both the default grid width and the base of the
        // book width estimate below.
        int coverHeight = (int) BaseApplication.instance.getResources().getDimension(R.dimen.bs_book_bg_width);
        int coverWidth = (int) BaseApplication.instance.getResources().getDimension(R.dimen.bs_item_layout_margin_h);

        int gridWidth = coverHeight;
        // Estimated width of one book: the base width plus two horizontal margins plus two side
        // values.
        int bookWidth = coverHeight + horizontalMargin * 2 + coverWidth * 2;
        int gridWidthOrigin = DisplayUtils.getScreenWidth();
        if (DisplayUtils.isTablet()) {
            if (DisplayUtils.isLandscape()) {
                // The default width is kept only when the screen is wider than the column count
                // times bookWidth (6 for landscape tablets, 4 for portrait tablets, 3 for phones).
                // Otherwise the grid is recalculated. For example, a 1080 px phone with bookWidth
                // 400 uses 1080 / 3 minus both pairs of spacing.
                if (gridWidthOrigin <= bookWidth * 6) {
                    gridWidth = calcGridItemWidth(gridWidthOrigin, coverWidth, horizontalMargin, 6);
                }
            } else if (gridWidthOrigin <= bookWidth * 4) {
                gridWidth = calcGridItemWidth(gridWidthOrigin, coverWidth, horizontalMargin, 4);
            }
        } else if (gridWidthOrigin <= bookWidth * 3) {
            gridWidth = calcGridItemWidth(gridWidthOrigin, coverWidth, horizontalMargin, 3);
        }

        int bookBgWidth = gridWidth;
        // The background height is 1.3 times its width. For example, a width of 300 gives 390.
        int bookBgHeight = (int) (bookBgWidth * 1.3);
        // The label is offset from the left by both margins, the background width and the tag
        // width. From the top it is offset by both shadows, the background height and the title
        // height.
        int bookLabelLeftMargin = horizontalMargin * 2 + bookBgWidth
                + bookTagWidth;
        int bookLabelTopMargin = bookShadowWidth * 2 + bookBgHeight
                + bookTitleHeight;
        // Returned order: background width, background height, shadow width, horizontal margin,
        // label left margin, label top margin.
        return new int[]{bookBgWidth, bookBgHeight, bookShadowWidth, horizontalMargin, bookLabelLeftMargin,
                bookLabelTopMargin};
    }

    /**
     * The threshold column counts are 6 for landscape tablets, 5 for portrait tablets and 4 for
     * phones. A screen wider than gridWidth1_L times that count gets the six passed defaults back
     * in the order given.
     */
    public static int[] calcItemSizes(int gridWidth1_L, int gridWidth1, int innerBookHeight1, int innerBookWidth1, int innerBookHeight2, int innerBookWidth2, int coverWidth, int coverHeight, int gridWidthOrigin, double heightRatio) {
        final int gridWidth;
        if (DisplayUtils.isTablet()) {
            if (DisplayUtils.isLandscape()) {
                if (gridWidthOrigin > gridWidth1_L * 6) {
                    return new int[]{gridWidth1_L, gridWidth1, innerBookHeight1, innerBookWidth1, innerBookHeight2, innerBookWidth2};
                } else {
                    // Otherwise the screen is split evenly after a fixed 40 px (20 px on phones).
                    // For example, a 1000 px phone gives (1000 - 20) / 4 = 245.
                    gridWidth = (gridWidthOrigin - 40) / 6;
                }
            } else {
                if (gridWidthOrigin > gridWidth1_L * 5) {
                    return new int[]{gridWidth1_L, gridWidth1, innerBookHeight1, innerBookWidth1, innerBookHeight2, innerBookWidth2};
                } else {
                    gridWidth = (gridWidthOrigin - 40) / 5;
                }
            }
        } else {
            if (gridWidthOrigin > gridWidth1_L * 4) {
                return new int[]{gridWidth1_L, gridWidth1, innerBookHeight1, innerBookWidth1, innerBookHeight2, innerBookWidth2};
            } else {
                gridWidth = (gridWidthOrigin - 20) / 4;
            }
        }

        int bookBgWidth = gridWidth;
        // The background height scales the width by heightRatio. For example, 245 at 1.3 gives
        // 318.
        int bookBgHeight = (int) (bookBgWidth * heightRatio);
        // Each inner book takes the background height minus coverWidth (or coverHeight for the
        // second book) as its width, and its height is that width divided by heightRatio.
        int innerBookWidth = bookBgHeight - coverWidth;
        int innerBookHeight = (int) (innerBookWidth / heightRatio);
        int innerBookWidthSecond = bookBgHeight - coverHeight;
        int innerBookHeightSecond = (int) (innerBookWidthSecond / heightRatio);
        // Returned order: background width, background height, first inner height, first inner
        // width, second inner height, second inner width.
        return new int[]{bookBgWidth, bookBgHeight, innerBookHeight, innerBookWidth, innerBookHeightSecond, innerBookWidthSecond};
    }

    public static int[] getBookTagSizes(Series series, int position, int action_status, int margin_h) {
        // positionMap maps an adapter position to an index in series.books. The result is null
        // when the map is missing, the position has no entry, or the book list is empty.
        if (series.positionMap == null) {
            return null;
        }
        Integer indexInteger = series.positionMap.get(position);
        if (indexInteger == null || series.books.isEmpty()) {
            return null;
        }
        // Has a side effect: the book's readStatus is updated before sizes are chosen. A readable
        // book (status 0) gets null instead of sizes.
        boolean is_readable = setReadStatus(series.books.get(indexInteger.intValue()), action_status);
        if (is_readable) {
            return null;
        } else {
            return BookSizeCalculator.getInstance().calculate(series, margin_h);
        }
    }

    public static int getBookActionMode(BookItem bookItem) {
        // Combines the button code from the book's own charge and purchased flag with the
        // free-book rules of getBookActionType.
        int action_type = BookSetUtils2.getReadButtonType(bookItem, bookItem.charge, bookItem.purchased);
        return BookSetUtils2.getBookActionType(action_type, bookItem);
    }

    public static int getReadButtonType(BookItem bookItem, int action_status, boolean isPurchased) {
        // A VIP-free book while the current user's promotion is active is always readable (0),
        // whatever its status.
        if (bookItem.isVipFree() && BaseApplication.instance.getCurrentUser().isPromoActive()) {
            return 0;
        }

        // Status 3 reads when purchased. When unpurchased it falls through to buy (2).
        if (action_status == 3) {
            if (isPurchased) {
                return 0;
            }
        } else if (action_status == 2) {
            // Status 2 asks for login (1) only when the current user has type 2 and has not
            // purchased. It reads otherwise.
            if (BaseApplication.instance.getCurrentUser() != null && BaseApplication.instance.getCurrentUser().type == 2 && !isPurchased) {
                return 1;
            } else {
                return 0;
            }
        } else if (action_status == 1 || action_status == 4) {
            return 0;
        }
        // Any status not handled above, including an unpurchased status 3, means buy.
        return 2;
    }

    public static void setTitleBarVisibility(int bsStyle, String channelTitle, String seriesTitle, ChannelTitleBar channelTitleBar, boolean is_recommend) {
        // Same title normalisation as setTitleBarWithFlag. The bar also becomes visible only in
        // style 2 and only when at least one title is left after normalisation; all other paths
        // hide it with GONE.
        if (bsStyle == 2) {
            channelTitle = TextUtils.isEmpty(channelTitle) || channelTitle.equals("null") ? null : channelTitle;
            seriesTitle = TextUtils.isEmpty(seriesTitle) || seriesTitle.equals("null") ? null : seriesTitle;
            if (channelTitle != null || seriesTitle != null) {
                channelTitleBar.setVisibility(View.VISIBLE);
                channelTitleBar.setTitles(channelTitle, seriesTitle, is_recommend);
                return;
            }
        } else {
            channelTitleBar.setTitles(null, null, is_recommend);
        }
        channelTitleBar.setVisibility(View.GONE);
    }

    public static void resetBookSetActivity(Activity activity) {
        if (activity instanceof BookStoreActivity) {
            ((BookStoreActivity) activity).resetBookSet();
        }
    }

    public static void setReadButtons(BookItem bookItem, TextView tvDiscountPrice, TextView tvSalePrice) {
        // force_show and force_hide are both true here, so the discount view always ends up GONE
        // unless an early return already hid it.
        updateBuyButtons(bookItem, tvDiscountPrice, tvSalePrice, true, true, false, false);
    }

    private static void setLoginButtonImage(boolean isGuest, ImageView ivActionButton, boolean is_single) {
        // Like the buy button, single mode keeps the image but still tags the view, here with
        // login code 1.
        if (!is_single) {
            ivActionButton.setImageResource(isGuest ? R.mipmap.btn_book_set_login : R.mipmap.btn_book_set_login_2);
            ivActionButton.setContentDescription(ivActionButton.getResources().getString(R.string.login_title));
        }
        ivActionButton.setTag(R.id.book_set_action_free_type, 1);
    }

    private static boolean setUserNameText(TextView tvApprovedInfo, BookDetailModel model, Resources resources) {
        // An author name shows the view and returns true. A missing author hides the view with
        // GONE and returns false.
        if (!TextUtils.isEmpty(model.book.author)) {
            tvApprovedInfo.setVisibility(View.VISIBLE);
            TextViewUtils.setTextIfValid(tvApprovedInfo,
                    resources.getString(R.string.detail_author, model.book.author));
        } else {
            tvApprovedInfo.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    private static void setReadButtonImage(boolean isGuest, ImageView ivActionButton, boolean is_single) {
        // Tags the view with read code 0; the image and description change only outside single
        // mode.
        if (!is_single) {
            ivActionButton.setImageResource(isGuest ? R.mipmap.btn_book_set_read : R.mipmap.btn_book_set_read_2);
            ivActionButton.setContentDescription(ivActionButton.getResources().getString(R.string.action_read));
        }
        ivActionButton.setTag(R.id.book_set_action_free_type, 0);
    }

    private static boolean setDescriptionText(TextView tvDescription, BookDetailModel model, Resources resources) {
        // The result is read back from the view's visibility after the description is set or
        // hidden.
        if (TextUtils.isEmpty(model.description)) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setVisibility(View.VISIBLE);
            TextViewUtils.setTextIfValid(tvDescription,
                    resources.getString(R.string.detail_intro, model.description));
        }
        return tvDescription.getVisibility() == View.VISIBLE;
    }

    public static float[] getCoverPixelSizes() {
        // The cover width is the screen width minus 15 dp. The height is that width times a fixed
        // ratio.
        float wPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, DisplayUtils.getDisplayMetrics());
        float coverWidth = DisplayUtils.getScreenWidth() - wPadding;
        return new float[]{coverWidth, coverWidth * .46376812f};
    }

    public static int getUserAvatarRes() {
        int logo = R.mipmap.ic_personal_user_logo;

        // The default logo is used unless the baby feature is enabled and the current user is not
        // a guest.
        if (BaseApplication.instance.appConfig.isBabyEnabled() && !BaseApplication.instance.getCurrentUser().isGuest()) {
            if (BaseApplication.instance.babyInfo == null) {
                return logo;
            }
            // A known gender picks the boy or girl icon. Without a gender, the born flag picks the
            // baby icon over the prepare icon.
            if (BaseApplication.instance.babyInfo.hasGender()) {
                if (BaseApplication.instance.babyInfo.isBoy()) {
                    logo = R.mipmap.ic_baby_boy;
                } else {
                    logo = R.mipmap.ic_baby_girl;
                }
            } else {
                if (BaseApplication.instance.babyInfo.isBorn()) {
                    logo = R.mipmap.ic_baby_baby;
                } else {
                    logo = R.mipmap.ic_baby_prepare;
                }
            }
        }

        return logo;
    }

    private static boolean setDiscountText(TextView tvDiscount, BookDetailModel model, Resources resources) {
        String info;
        // The first matching rule sets the text. Rating types use a nonzero sale count. Read-count
        // types need at least 1000 reads and show whole thousands, so 2500 shows 2. Single types
        // show the sale count as readers.
        if (BookSetUtils.isRatingType(model.book.type) && model.book.saleNum != 0) {
            info = resources.getString(R.string.sts_11024, model.book.saleNum);
        } else if (BookSetUtils.isReadCountType(model.book.type) && model.readCount >= 1000) {
            info = resources.getString(R.string.detail_read_thousand, (model.readCount / 1000));
        } else if (BookSetUtils.isSingleType(model.book.type)) {
            info = resources.getString(R.string.detail_read_people, model.book.saleNum);
        } else {
            info = "";
        }

        // An empty result hides the view with GONE and returns false.
        if (!TextUtils.isEmpty(info)) {
            TextViewUtils.setTextIfValid(tvDiscount, info);
            tvDiscount.setVisibility(View.VISIBLE);
        } else {
            tvDiscount.setVisibility(View.GONE);
            return false;
        }

        return true;
    }

    private static boolean setFileSizeText(TextView tvFileSize, BookDetailModel model, Resources resources) {
        if (!TextUtils.isEmpty(model.fileSize)) {
            tvFileSize.setVisibility(View.VISIBLE);
            // The size is shown in megabytes with two decimals. For example, "3145728" shows 3.00
            // and unparsable text shows 0.00.
            double size = parseSizeMb(model);
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String format = decimalFormat.format(size);
            // File-size types get the file label. Other types get the course label with the same
            // number.
            TextViewUtils.setTextIfValid(tvFileSize, resources.getString(BookSetUtils.isFileSizeType(model.book.type) ?
                    R.string.detail_file_size : R.string.detail_course_size, format));
        } else {
            tvFileSize.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    public static void setBookTypeText(TextView tvIsbn, BookDetailModel model, Resources resources) {
        // Series books come first, then media books, and everything else is labelled as a book.
        TextViewUtils.setTextIfValid(tvIsbn,
                resources.getString(model.book.isSeriesBook() ? R.string.detail_type_series :
                        model.book.isMediaBook() ? R.string.detail_type_course : R.string.detail_type_book));
    }

}
