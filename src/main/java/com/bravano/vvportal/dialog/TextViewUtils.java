/*
 * Validates account input with regular expressions, picks the effective price of a book from
 * promotion windows checked against the application's server time, and writes text and prices into
 * TextViews. Price values flow from BookStateListener or BookItem through priceInPeriod into the
 * strike-through and highlighted price setters. A zero price generally means "absent": it disables
 * a discount or renders as blank padding. The literal string "null" is treated as empty text
 * throughout.
 */
package com.bravano.vvportal.dialog;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStateListener;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class TextViewUtils {
    // Detects phone/email, valid password length (6–16), and alphanumeric strings
    public static boolean isPhoneOrEmail(String input) {
        // A phone number here is exactly 11 digits starting with 1. An email needs a local part,
        // an '@', a domain and a final label of 2 to 4 letters.
        if (Pattern.compile("^[1][0-9]{10}$").matcher(input).matches()) return true;
        return Pattern.compile("^[A-Z0-9a-z\\._%+-]+@[A-Za-z0-9\\.\\-]+\\.[A-Za-z]{2,4}$")
                .matcher(input).matches();
    }

    // Returns true unless length is 6–16 chars
    public static boolean isBadPasswordLength(String changePwdInput) {
        // '.' does not match line terminators, so any newline makes the password count as bad, as
        // does a length outside 6 to 16 chars.
        return !Pattern.compile("^.{6,16}$").matcher(changePwdInput).matches();
    }

    // Weak if length invalid or, with strict passwords on, if not both digits & letters
    public static boolean isWeakPassword(String changePwdInput) {
        boolean isLength = Pattern.compile("^.{6,16}$").matcher(changePwdInput).matches();
        boolean isWeak = true;
        // With strict passwords off, only the length counts. With it on, a valid length also needs
        // at least one letter and one digit: "abcdef" is weak, "abc123" is not.
        if (isLength && AppConfig.strictPassword) {
            boolean hasLetter = Pattern.compile(".*[a-zA-Z]+.*").matcher(changePwdInput).matches();
            if (hasLetter) {
                boolean hasNumber = Pattern.compile(".*[0-9]+.*").matcher(changePwdInput).matches();
                if (hasNumber) isWeak = false;
            }
        } else {
            isWeak = !isLength;
        }
        return isWeak;
    }

    public static boolean isAlphanumeric(String s) {
        // The '*' quantifier makes an empty string count as alphanumeric.
        return Pattern.compile("^[a-zA-Z0-9]*$").matcher(s).matches();
    }

    // Returns discountPrice if the current time is within the promo period, else originalPrice
    private static double priceInPeriod(long startTime, long endTime, double discountPrice, double originalPrice) {
        double finalPrice;
        // A zero start, end or discount disables the promotion. Both bounds are exclusive: with
        // start 100 and end 200, a server time of 150 yields the discount, while 100 or 200 yields
        // the original price.
        if (startTime == 0 || endTime == 0 || discountPrice == 0
                || BaseApplication.instance.serverTime <= startTime
                || BaseApplication.instance.serverTime >= endTime) {
            finalPrice = originalPrice;
        } else {
            finalPrice = discountPrice;
        }
        return finalPrice;
    }

    /**
     * Returns {primary price, secondary price}. Each is 0 when its price is absent. A fixed price
     * overrides any secondary discount window.
     */
    public static double[] getItemPrices(BookStateListener bookStateListener) {
        double originalPrice = 0.0D;
        double discountPrice = 0.0D;
        if (bookStateListener.hasPrimaryPrice()) {
            if (bookStateListener.hasPrimaryDiscount()) {
                originalPrice = priceInPeriod(bookStateListener.primaryDiscountStartTime, bookStateListener.primaryDiscountEndTime, bookStateListener.primaryDiscountPrice, bookStateListener.primaryPrice);
            } else {
                originalPrice = bookStateListener.primaryPrice;
            }
        }
        if (bookStateListener.hasSecondaryPrice()) {
            if (bookStateListener.hasFixedPrice()) {
                discountPrice = bookStateListener.fixedPrice;
            } else if (bookStateListener.hasSecondaryDiscount()) {
                discountPrice = priceInPeriod(bookStateListener.secondaryDiscountStartTime, bookStateListener.secondaryDiscountEndTime, bookStateListener.secondaryDiscountPrice, bookStateListener.secondaryPrice);
            } else {
                discountPrice = bookStateListener.secondaryPrice;
            }
        }
        return new double[]{originalPrice, discountPrice};
    }

    public static double getSalePrice(BookItem bookItem) {
        double salePrice;
        // A fixed price on the state wins. Otherwise, and always when state is null, the discount
        // logic decides.
        if (!(bookItem.state != null && bookItem.state.hasFixedPrice())) {
            salePrice = getDiscountPrice(bookItem);
        } else {
            salePrice = bookItem.state.fixedPrice;
        }
        return salePrice;
    }

    public static double getOriginalPrice(BookItem bookItem) {
        double finalPrice = bookItem.originalPrice;
        // When a fixed price exists, the comparison price becomes the time-checked discount price
        // instead of the stored originalPrice.
        if ((bookItem.state != null && bookItem.state.hasFixedPrice())) {
            finalPrice = getDiscountPrice(bookItem);
        }
        return finalPrice;
    }

    public static double getDiscountPrice(BookItem bookItem) {
        double finalPrice = bookItem.currentPrice;
        // Falls back to currentPrice unless the state flags a secondary discount that is active at
        // the current server time.
        if ((bookItem.state != null && bookItem.state.hasSecondaryDiscount())) {
            finalPrice = priceInPeriod(bookItem.discountStart, bookItem.discountEnd, bookItem.discountPrice, bookItem.currentPrice);
        }
        return finalPrice;
    }

    // View helpers

    public static String nullToEmpty(String s) {
        return TextUtils.isEmpty(s) || s.equals("null") ? "" : s;
    }

    public static boolean isNotEmptyText(String value) {
        return !TextUtils.isEmpty(value) && !value.equals("null");
    }

    public static void setTextFromRes(TextView tv, int msgId) {
        setTextIfValid(tv, BaseApplication.instance.getString(msgId));
    }

    public static void setFormattedText(TextView textView, int msgId, Object... args) {
        // The args are applied as format arguments of the string resource before the empty/"null"
        // check.
        setTextIfValid(textView, BaseApplication.instance.getString(msgId, args));
    }

    public static void setTextIfValid(TextView tv, String content) {
        tv.setText(isNotEmptyText(content) ? content : "");
    }

    public static void setItemText(TextView itemText, BookDetail bookDetail) {
        // Prefers the short name and falls back to the full name; if both are blank the view is
        // cleared.
        if (isNotEmptyText(bookDetail.shortName)) {
            setTextIfValid(itemText, bookDetail.shortName);
        } else {
            setAltItemText(itemText, bookDetail);
        }
    }

    public static void setAltItemText(TextView itemText, BookDetail bookDetail) {
        setTextIfValid(itemText, bookDetail.name);
    }

    public static boolean applyStrikePrice(Resources res, TextView priceText, double price, double discountPrice) {
        boolean struck = false;
        // No strike when there is no price or it does not exceed the discount. For example, 10
        // against 8 is struck, while 8 against 8 shows blank padding.
        if (price == 0 || price <= discountPrice) {
            priceText.setText("    ");
            // setFlags replaces every paint flag, which removes any strike-through left from an
            // earlier bind of a reused view.
            priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        } else {
            setTextIfValid(priceText, res.getString(R.string.rmb_price, price));
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            struck = true;
        }
        return struck;
    }

    public static boolean setStrikeOrClear(Resources resources, TextView textView, double price) {
        boolean hasContent = false;
        // Unlike applyStrikePrice, there is no comparison with another price: any non-zero price
        // is struck through.
        if (price == 0) {
            textView.setText("    ");
            textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        } else {
            setTextIfValid(textView, resources.getString(R.string.rmb_price, price));
            textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            hasContent = true;
        }
        return hasContent;
    }

    public static void setPriceText(Resources resources, TextView priceText, double price) {
        // Leaves the paint flags as they are, so a view struck earlier stays struck.
        priceText.setText(price == 0 ? "    " : resources.getString(R.string.rmb_price, price));
    }

    public static void setPriceWithDiscount(Resources res, TextView priceText, TextView salePriceText, double price, double salePrice) {
        // "#.##" drops trailing zeros and keeps up to two decimals: 12.50 becomes "12.5" and 12.0
        // becomes "12".
        DecimalFormat df = new DecimalFormat("#.##");
        String priceFormatted = df.format(price);
        String discountPriceFormatted = df.format(salePrice);
        String mainText;

        if (salePrice != 0 && salePrice < price) {
            priceText.setVisibility(View.VISIBLE);
            setTextIfValid(priceText, priceFormatted + BaseApplication.instance.appConfig.coinName);
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            mainText = discountPriceFormatted + BaseApplication.instance.appConfig.coinName;
        } else {
            mainText = priceFormatted + BaseApplication.instance.appConfig.coinName;
            // INVISIBLE rather than GONE keeps the struck price's space in the layout.
            priceText.setVisibility(View.INVISIBLE);
        }
        String widgetPrice1 = res.getString(R.string.select_cur_price, mainText);
        SpannableString myspan = new SpannableString(widgetPrice1);
        String currencyTemplate = res.getString(R.string.select_cur_price);
        // Without arguments the raw template is returned, so the text before the first '%' has the
        // same length in the formatted string. Everything from there to the end is colored. For
        // example, "Price: %s" colors from index 7.
        int start = currencyTemplate.substring(0, currencyTemplate.indexOf("%")).length();
        myspan.setSpan(new ForegroundColorSpan(res.getColor(R.color.orange_2)),
                start, widgetPrice1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        salePriceText.setText(myspan);
    }

    // 账号、手机、邮箱、头像等字段在接口里经过 URL 编码
    public static String decodeField(String value) {
        try {
            // '+' also decodes to a space. Malformed escapes throw, and the raw value is returned
            // unchanged.
            return java.net.URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
