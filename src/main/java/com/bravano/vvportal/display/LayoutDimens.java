/*
 * Computes pixel sizes for list, grid, banner, slider, micro icon, big cover and package layouts
 * once, when the object is built, and exposes them as public fields. Its inputs are the screen
 * size, orientation, tablet flag and dimension or integer resources. The constructor reads display
 * state first, then runs the init steps in a fixed order; span counts come first because the list,
 * banner and package steps divide by them. Most sizes are read straight from resources, while
 * derived ones subtract margins, dividers and card shadows from the screen width and split the
 * rest among columns. Big cover sizes are computed only in mode one or four, and package sizes
 * only in mode four.
 */
package com.bravano.vvportal.display;

import android.content.res.Resources;
import android.util.TypedValue;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.bookset.AppModeChecker;
import com.bravano.vvportal.bookset.BookSetUtils2;

import java.io.Serializable;

/**
 * this class will get and compute the actual or unit size of
 * 1. banner,
 * 2. image recommend,
 * 3. image slider,
 * 4. span count of each type,
 *
 * all width have paddings included
 *
 * */
public class LayoutDimens implements Serializable {

    /**
     * Captured once in the constructor and used to choose branches in the span, banner, cover and
     * package calculations; later configuration changes are not reflected.
     */
    private final boolean isLandscape;
    private boolean isTablet;
    private final int screenWidth;
    /**
     * All cover and package height calculations start from this value, which the constructor
     * leaves as the content height.
     */
    private int screenHeight;
    public final int channelBotSize;
    public final int channelBotSizeSmall;
    public final int indicatorMarginTop;
    public final int indicatorSmallMarginTop;
    public final int cardShadowVertical;
    public final int cardShadowHorizontal;

    //side gaps of the book cover (edge to image width) pixels
    public final int globalMarginH;

    /**
     * Truncated to int from BookSetUtils2.getBannerWidth, called for both values of its flag, each
     * with 0 and with twice globalMarginH.
     */
    public int ptMarginNoPad;
    public int ptMarginPad;
    public int ptMarginAltNoPad;
    public int shelfMarginPaddedB;

    public int sliderWidth;
    public int sliderHeight;
    public int sliderWidthShadow;
    public int sliderHeightShadow;

    /**
     * Integer resources read in initSpanCounts; the list and banner width formulas divide by them,
     * so each must be non-zero.
     */
    public int normalSpanCount;
    public int smallSpanCount;

    public int bigImgSpanCount;
    public int smallImgSpanCount;

    public int bigListSpanCount;
    public int smallListSpanCount;

    public int bigListItemWidth;
    public int bigListItemHeight;
    public int smallListItemWidth;
    public int smallListItemHeight;

    public int normalDividerReverse;
    public int smallDividerReverse;
    public int bigListDividerReverse;
    public int smallListDividerReverse;

    public int bannerSmallPadding;
    public int bannerHorizontalMargin;
    public int normalBannerWidth;
    public int bannerCoverWidth;
    public int bannerItemHeight;
    public int bannerImgHeight;

    public int bigListPadding;
    public int smallListPadding;

    public int bigImgTextMarginB;
    public int bigImgNameMargin;
    public int bigImgIntroMargin;

    public int smallImgTextMarginB;
    public int smallImgNameMargin;
    public int smallImgIntroMargin;

    public int bigImgWidth;
    public int bigImgWidthShadow;
    public int bigImgHeight;
    public int bigImgHeightShadow;

    public int smallImgWidth;
    public int smallImgWidthShadow;
    public int smallImgHeight;
    public int smallImgHeightShadow;

    public int recLeftWidth;
    public int recLeftHeight;
    public int recLeftHeightShadow;
    public int recRightWidth;
    public int recRightHeight;

    public int bigCoverWidth;
    public int bigCoverHeight;
    /**
     * Vertical space of the whole big cover block: the cover height plus top and bottom card
     * shadow, and on phones also the action button size and its margin adjustment.
     */
    public float bigCoverTotalHeight;

    public int packageBookWidth;
    public int packageBookHeight;
    public int packageColumns;
    /**
     * Fixed at 2 in initSpanCounts; the package height formulas divide the available height by it.
     */
    private int packageRows;
    // twice the column count
    public int packageColumnsX2;
    /**
     * Horizontal start of the package grid in pixels: centred on tablets, then moved left by the
     * action button and its right margin; on phones a fixed sum of margins and shadow.
     */
    public float packageLeftOffset;

    public int microSizeBig4;
    public int microSizeBig5;
    public int microSizeSmall5;
    public int microGapSmall;
    public int microGapEven;
    public int microGapBig;

    /**
     * isTablet and isLandscape are set before initSpanCounts reads them, and initSpanCounts runs
     * before initListLayout, initBannerLayout and the package step, which use its counts.
     */
    public LayoutDimens(Resources res) {
        boolean isMode1 = AppModeChecker.isModeOne();
        boolean isMode4 = AppModeChecker.isModeFour();

        screenWidth = DisplayUtils.getScreenWidth();
        screenHeight = DisplayUtils.getScreenHeight();
        // The second assignment replaces the raw height with the height minus the status bar, so
        // every later height computation already excludes it.
        screenHeight = DisplayUtils.getContentHeight();
        isTablet = DisplayUtils.isTablet();
        isLandscape = DisplayUtils.isLandscape();

        channelBotSize = res.getDimensionPixelSize(R.dimen.channel_bot_size);
        channelBotSizeSmall = res.getDimensionPixelSize(R.dimen.channel_bot_size_small);
        indicatorMarginTop = res.getDimensionPixelSize(R.dimen.indicator_def_margin_t);
        indicatorSmallMarginTop = res.getDimensionPixelSize(R.dimen.indicator_small_margin_t);
        cardShadowVertical = res.getDimensionPixelSize(R.dimen.card_shadow_vertical);
        cardShadowHorizontal = res.getDimensionPixelSize(R.dimen.card_shadow_horizontal);
        globalMarginH = res.getDimensionPixelSize(R.dimen.global_margin_h);

        // get margin of the book cover of the shelf(v and h)
        int shelfMarginH = res.getDimensionPixelSize(R.dimen.global_margin_h_subtract_shadow);
        int shelfMarginV = res.getDimensionPixelSize(R.dimen.global_margin_v_subtract_shadow);

        initSpanCounts(res);
        initRecLayout(res);
        initCoverMargins();
        initSliderSizes(res);
        initImgSizes(res);
        initListLayout(res);
        initBannerLayout(res);
        initTextMargins(res);
        initMicroLayout(res);
        // In any other mode the big cover and package fields keep their default of zero.
        if (isMode1 || isMode4) {
            computeBigCoverLayout(res, isMode4);
        }
    }

    private void initCoverMargins() {
        ptMarginNoPad = (int) BookSetUtils2.getBannerWidth(true, 0);
        ptMarginPad = (int) BookSetUtils2.getBannerWidth(true, globalMarginH * 2);
        ptMarginAltNoPad = (int) BookSetUtils2.getBannerWidth(false, 0);
        shelfMarginPaddedB = (int) BookSetUtils2.getBannerWidth(false, globalMarginH * 2);
    }

    private void initTextMargins(Resources res) {
        bigImgTextMarginB = res.getDimensionPixelSize(R.dimen.tv_big_img_text_margin_b_media_phone);
        bigImgNameMargin = res.getDimensionPixelSize(R.dimen.tv_big_img_name_margin_media_phone);
        bigImgIntroMargin = res.getDimensionPixelSize(R.dimen.tv_big_img_intro_margin_media_phone);

        smallImgTextMarginB = res.getDimensionPixelSize(R.dimen.tv_small_img_text_margin_b_media_phone);
        smallImgNameMargin = res.getDimensionPixelSize(R.dimen.tv_small_img_name_margin_media_phone);
        smallImgIntroMargin = res.getDimensionPixelSize(R.dimen.tv_small_img_intro_margin_media_phone);
    }

    /**
     * compute and init package cover dimens
     * only mode 4 will need suite
     *
     * */
    private void computePackageLayout(final Resources res, final float indicatorMB, final float indicatorMT, final float indicatorD, final float pkgActionS) {
        float packageBookHRatio = res.getDimension(R.dimen.package_book_height);
        float packageBookWRatio = res.getDimension(R.dimen.package_book_width);
        float packageTextHeight = res.getDimension(R.dimen.package_text_height);
        float packageTextMarginT = res.getDimension(R.dimen.package_text_margin_t);

        //book cover h/w
        float packageBookScale = packageBookHRatio / packageBookWRatio;
        //Action Button margin right
        float actionBtnMR = res.getDimension(R.dimen.btn_action_book_package_margin_r);
        //package group margin
        float pkgGroupMH = res.getDimension(R.dimen.package_group_margin_h);
        // package each book item margin
        float pkgItemMH = res.getDimension(R.dimen.package_item_margin_horizontal);
        float pkgItemMV = res.getDimension(R.dimen.package_item_margin_vertical);
        // A fixed 20dp converted to pixels, not the measured status bar height, is subtracted in
        // the portrait tablet and phone branches.
        float statusBarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, DisplayUtils.getDisplayMetrics());

        float finalBookH;
        float finalBookW;

        if (isTablet) {
            // tablet layout
            if (isLandscape) {
                // if is package and is landscape mode
                /*
                * screen height minus indicator height and margin
                *
                * */

                // status bar height not subtracted
                float packageShowDrawerLeftLandHeight = screenHeight - (indicatorMB + indicatorD + indicatorMT) * 2;
                // Landscape tablets size covers from height alone: the indicator block is removed
                // twice, then each row's item margin, text height, text margin and two shadows,
                // and the rest is split between the rows.
                float yRestBook = packageShowDrawerLeftLandHeight - (pkgItemMV + packageTextHeight + packageTextMarginT + cardShadowVertical * 2) * packageRows;
                //every package cover scaled size
                finalBookH = yRestBook / packageRows;
            } else {
                /*
                 *  separate all avail width into the columns
                 *  screen height minus action button, status bar, indicator height and margin
                 *
                 * */
                float packageShowDrawer2LandWidth = screenWidth - (cardShadowHorizontal + pkgItemMH) * 2 * packageColumns - pkgGroupMH * 2 - (pkgActionS + actionBtnMR * 2) * 2;
                float packageShowDrawer2LandHeight = screenHeight - pkgActionS - statusBarHeight - (indicatorMB + indicatorD + indicatorMT) * 2;

                // Adds back one outer shadow, group margin and item margin on each side, then
                // divides by the columns and turns the column width into a height with the ratio.
                float xRestBook = packageShowDrawer2LandWidth + 2 * (cardShadowHorizontal + pkgGroupMH + pkgItemMH);

                float xRestBookScale = xRestBook / packageColumns;
                float xRestBookH = xRestBookScale * packageBookScale;

                float yRestBook = packageShowDrawer2LandHeight - packageRows * (pkgItemMV + packageTextHeight + packageTextMarginT + cardShadowVertical * 2);
                float yRestBookH = yRestBook / packageRows;

                // The smaller of the width-limited and height-limited heights keeps the grid
                // inside both axes; with ratio 1.4, 500px per column gives 700 and a row height of
                // 640 wins.
                finalBookH = Math.min(xRestBookH, yRestBookH);

            }
            finalBookW = finalBookH / packageBookScale;

            // The whole grid's width with the chosen cover: every column's cover, shadows and item
            // margins, minus one column's outer shadow and margin on each side.
            float bookGroupWidth = packageColumns * (2 * cardShadowHorizontal + finalBookW + 2 * pkgItemMH) - (cardShadowHorizontal + pkgItemMH) * 2;
            packageLeftOffset = (screenWidth - bookGroupWidth) / 2 - pkgActionS - actionBtnMR;
        } else {
            // this is for #phone layout
            /** x计算coverH
             *  y计算coverH
             *  取小
             * */
            float packShowDrawer2PLandWidth = screenWidth - packageColumns * (2 * (cardShadowHorizontal + pkgItemMH) + pkgGroupMH);
            float packShowDrawer2PLandHeight = screenHeight - pkgActionS - statusBarHeight - 2 * (indicatorMB + indicatorD + indicatorMT);

            float packagePhoneXRestBook = packShowDrawer2PLandWidth / packageColumns;
            float packagePhoneXRestBookH = packagePhoneXRestBook * packageBookScale;
            float packagePhoneYRestBook = packShowDrawer2PLandHeight - packageRows * (pkgItemMV + packageTextHeight + packageTextMarginT + cardShadowVertical * 2);
            float packagePhoneYRestBookH = packagePhoneYRestBook / packageRows;

            finalBookH = Math.min(packagePhoneXRestBookH, packagePhoneYRestBookH);
            finalBookW = finalBookH / packageBookScale;
            // Phones start the grid at this fixed offset instead of centring it.
            packageLeftOffset = pkgGroupMH + pkgItemMH + cardShadowHorizontal;
        }

        // Truncation drops the fractional pixel, so covers may be up to one pixel smaller than
        // computed.
        packageBookHeight = (int) finalBookH;
        packageBookWidth = (int) finalBookW;
    }

    /**
     * Sizes the single large cover for the current form factor, keeping the height to width ratio
     * of two dimension resources, and sets bigCoverHeight, bigCoverWidth and bigCoverTotalHeight.
     * When isP4 is true, which the constructor passes only in mode four, it then sizes the package
     * grid with the same indicator values.
     */
    private void computeBigCoverLayout(Resources res, boolean isP4) {
        float bigCoverWRatio = res.getDimension(R.dimen.iv_big_cover_width);
        float bigCoverHRatio = res.getDimension(R.dimen.iv_big_cover_height);
        float bigCoverScale = bigCoverHRatio / bigCoverWRatio;
        // width margin
        float bigCoverMH = res.getDimension(R.dimen.iv_big_cover_margin_h);
        // indicator diameter
        float indicatorD = 2 * res.getDimension(R.dimen.indicator_radius);

        float indicatorMarginBigCoverB = res.getDimension(R.dimen.indicator_big_cover_margin_b);
        float indicatorMarginBigCoverT = res.getDimension(R.dimen.indicator_big_cover_margin_t);

        float bigCoverTotalH = 0;
        float bigCoverTotalW = 0;

        //#bigCover 计算
        if (isTablet) {
            // tablet layout
            if (isLandscape) {
                //if is mode4 and is p4, and is landscape
                float bigShowLeftLandH = screenHeight -
                        2 * (indicatorMarginBigCoverT + indicatorMarginBigCoverB + indicatorD + cardShadowVertical);
                // Landscape tablets are height-bound: indicators, their margins and the shadow are
                // removed twice from the height, and the width follows from the ratio.
                float bigShowLeftLandW = bigShowLeftLandH / bigCoverScale;
                bigCoverTotalH = bigShowLeftLandH;
                bigCoverTotalW = bigShowLeftLandW;

            } else {
                //if is mode4 and is p4, and is not landscape
                //根据一定边距添加，上下居中

                float bigShowLeftW = screenWidth - 2 * (cardShadowHorizontal + bigCoverMH);
                // Portrait tablets are width-bound: shadow and margin come off both sides, and the
                // height follows from the ratio.
                float bigShowLeftH = bigShowLeftW * bigCoverScale;
                bigCoverTotalW = bigShowLeftW;
                bigCoverTotalH = bigShowLeftH;
            }
            bigCoverTotalHeight = cardShadowVertical * 2 + bigCoverTotalH;
        } else {
            /*计算公式
                X方向不溢出
                    上下平分左右两个边距(软件书架总高力求不溢出)大图高度
                    反算出大图实际宽度
                Y方向溢出

            * */
            //Y方向判定
            float bigCoverAction = res.getDimension(R.dimen.btn_book_set_action_size);
            float bigCoverActionSubtract = res.getDimension(R.dimen.btn_big_cover_action_margin_subtract_shadow);
            // Phones start height-bound, removing indicators, margins, shadow and action button
            // twice, then test the width.
            float bigShowDrawerLeftH = screenHeight - 2 * (indicatorMarginBigCoverT + indicatorMarginBigCoverB + indicatorD + cardShadowVertical + bigCoverAction + bigCoverActionSubtract);
            float bigShowDrawerLeftW = bigShowDrawerLeftH / bigCoverScale;

            //X方向判定
            float bigShowDrawer2PhoneLeftW = screenWidth - 2 * (cardShadowHorizontal + bigCoverMH);

            bigCoverTotalH = bigShowDrawerLeftH;
            bigCoverTotalW = bigShowDrawerLeftW;
            // If the height-derived width overflows, the height shrinks by the excess times the
            // ratio: ratio 1.4, height 1400 gives width 1000; with 900 available, height becomes
            // 1260 and width 900.
            if (bigShowDrawerLeftW >= bigShowDrawer2PhoneLeftW) {
                bigCoverTotalH -= (bigShowDrawerLeftW - bigShowDrawer2PhoneLeftW) * bigCoverScale;
                bigCoverTotalW = bigCoverTotalH / bigCoverScale;
            }
            // Adds the action button, its margin adjustment and both shadows to the cover height.
            bigCoverTotalHeight = bigCoverAction + bigCoverTotalH + bigCoverActionSubtract + cardShadowVertical * 2;
        }

        bigCoverHeight = (int) bigCoverTotalH;
        bigCoverWidth = (int) bigCoverTotalW;
        if (isP4)
            computePackageLayout(res, indicatorMarginBigCoverB, indicatorMarginBigCoverT, indicatorD, res.getDimension(R.dimen.btn_book_set_action_size));
    }

    private void initImgSizes(Resources res) {
        bigImgWidth = res.getDimensionPixelSize(R.dimen.iv_big_img_w);
        bigImgWidthShadow = res.getDimensionPixelSize(R.dimen.iv_big_img_w_shadow);
        bigImgHeight = res.getDimensionPixelSize(R.dimen.iv_big_img_h);
        bigImgHeightShadow = res.getDimensionPixelSize(R.dimen.iv_big_img_h_shadow);

        smallImgWidth = res.getDimensionPixelSize(R.dimen.iv_small_img_w);
        smallImgWidthShadow = res.getDimensionPixelSize(R.dimen.iv_small_img_w_shadow);
        smallImgHeight = res.getDimensionPixelSize(R.dimen.iv_small_img_h);
        smallImgHeightShadow = res.getDimensionPixelSize(R.dimen.iv_small_img_h_shadow);
    }

    private void initListLayout(Resources res) {
        bigListPadding = res.getDimensionPixelSize(R.dimen.vp_big_list_padding);
        smallListPadding = res.getDimensionPixelSize(R.dimen.vp_small_list_padding);

        int bigListDivider = res.getDimensionPixelSize(R.dimen.banner_big_list_item_divider);
        int smallListDivider = res.getDimensionPixelSize(R.dimen.banner_small_list_item_divider);
        bigListDividerReverse = res.getDimensionPixelSize(R.dimen.banner_big_list_item_divider_reverse);
        smallListDividerReverse = res.getDimensionPixelSize(R.dimen.banner_small_list_item_divider_reverse);

        // Width left after dividers, both paddings and each item's two shadows, shared by the
        // columns: 1080 wide, 2 columns, divider 20, padding 30, shadow 5 gives 980/2 = 490 and
        // height 651.
        int bigListItemW = (screenWidth - (bigListSpanCount - 1) * bigListDivider - bigListPadding * 2 - cardShadowHorizontal * 2 * bigListSpanCount) / bigListSpanCount;
        bigListItemWidth = bigListItemW;
        bigListItemHeight = (int) (bigListItemW * 1.33f);

        int smallListItemW = (screenWidth - (smallListSpanCount - 1) * smallListDivider - smallListPadding * 2 - cardShadowHorizontal * 2 * smallListSpanCount) / smallListSpanCount;
        smallListItemWidth = smallListItemW;
        smallListItemHeight = (int) (smallListItemW * 1.33f);
    }

    private void initMicroLayout(Resources res) {
        microSizeBig4 = res.getDimensionPixelSize(R.dimen.iv_micro_size_big_4);
        microSizeBig5 = res.getDimensionPixelSize(R.dimen.iv_micro_size_big_5);
        microSizeSmall5 = res.getDimensionPixelSize(R.dimen.iv_micro_size_small_5);

        int size = res.getDimensionPixelSize(R.dimen.tv_micro_w);

        int marginBig4 = res.getDimensionPixelSize(R.dimen.micro_req_margin_big_4);
        int marginBig5 = res.getDimensionPixelSize(R.dimen.micro_req_margin_big_5);
        int marginSmall5 = res.getDimensionPixelSize(R.dimen.micro_req_margin_small_5);

        // Moves each outer margin by half the gap between the text width and the icon size: text
        // 100, icon 80, margin 40 gives 30.
        int marginBig4Real = marginBig4 - (size - microSizeBig4) / 2;
        int marginBig5Real = marginBig5 - (size - microSizeBig5) / 2;
        int marginSmall5Real = marginSmall5 - (size - microSizeSmall5) / 2;

        // Width left after the icons and both outer margins is split into gaps between items, four
        // for five icons and three for four; 1080, four icons of 100 and margin 30 give 206.
        microGapSmall = (screenWidth - 5 * size - 2 * marginSmall5Real) / 4;
        microGapEven = (screenWidth - 4 * size - 2 * marginBig4Real) / 3;
        microGapBig = (screenWidth - 5 * size - 2 * marginBig5Real) / 4;
    }

    private void initBannerLayout(Resources res) {
        normalDividerReverse = res.getDimensionPixelSize(R.dimen.banner_normal_divider_reverse);
        smallDividerReverse = res.getDimensionPixelSize(R.dimen.banner_small_divider_reverse);
        bannerHorizontalMargin = globalMarginH;
        bannerSmallPadding = res.getDimensionPixelSize(R.dimen.vp_banner_small_padding);
        int bannerDividerNormal = res.getDimensionPixelSize(R.dimen.banner_normal_divider);
        int bannerDividerSmall = res.getDimensionPixelSize(R.dimen.banner_small_divider);
        // Width left after dividers between items and the margin on both sides, shared by
        // normalSpanCount items; integer division drops the remainder.
        normalBannerWidth = ((screenWidth - (normalSpanCount - 1) * bannerDividerNormal - bannerHorizontalMargin * 2) / normalSpanCount);
        // Item height is derived from width: tablets subtract the global margin on both sides,
        // phones the small padding.
        bannerItemHeight = (isTablet) ? ((screenWidth - (smallSpanCount - 1) * bannerDividerSmall - bannerHorizontalMargin * 2) / smallSpanCount) : ((screenWidth - (smallSpanCount - 1) * bannerDividerSmall - bannerSmallPadding * 2) / smallSpanCount);
        // Cover width and image height are fixed fractions of the banner width and item height,
        // with separate tablet and phone factors.
        bannerCoverWidth = (isTablet) ? (int) (normalBannerWidth * 0.358f) : (int) (normalBannerWidth * 0.269f);
        bannerImgHeight = (isTablet) ? (int) (bannerItemHeight * 0.423f) : (int) (bannerItemHeight * 0.42f);
    }

    private void initRecLayout(Resources res) {
        recLeftWidth = res.getDimensionPixelSize(R.dimen.iv_rec_left_w);
        recLeftHeight = res.getDimensionPixelSize(R.dimen.iv_rec_left_h);
        recRightWidth = res.getDimensionPixelSize(R.dimen.iv_rec_right_w);
        recRightHeight = res.getDimensionPixelSize(R.dimen.iv_rec_right_h);

        recLeftHeightShadow = res.getDimensionPixelSize(R.dimen.iv_rec_left_h_shadow);
    }

    private void initSliderSizes(Resources res) {
        sliderWidth = res.getDimensionPixelSize(R.dimen.iv_slider_w);
        sliderHeight = res.getDimensionPixelSize(R.dimen.iv_slider_h);
        sliderWidthShadow = res.getDimensionPixelSize(R.dimen.iv_slider_w_shadow);
        sliderHeightShadow = res.getDimensionPixelSize(R.dimen.iv_slider_h_shadow);
    }

    private void initSpanCounts(Resources res) {
        bigListSpanCount = res.getInteger(R.integer.big_list_span_count);
        smallListSpanCount = res.getInteger(R.integer.small_list_span_count);
        bigImgSpanCount = res.getInteger(R.integer.big_img_span_count);
        smallImgSpanCount = res.getInteger(R.integer.small_img_span_count);
        normalSpanCount = res.getInteger(R.integer.normal_span_count);
        smallSpanCount = res.getInteger(R.integer.small_span_count);
        // Fixed here; every package height formula divides by it.
        packageRows = 2;

        if (isTablet && isLandscape) {
            packageColumns = 3;
            packageColumnsX2 = packageColumns * 2;
        } else {
            packageColumns = 2;
            // With two rows this equals the landscape tablet branch's doubling: 4 here and 6 on
            // landscape tablets.
            packageColumnsX2 = packageColumns * packageRows;
        }

    }
}
