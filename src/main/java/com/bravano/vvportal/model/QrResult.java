/*
 * Carries the outcome of one QR scan as a serializable value: where and how it was scanned,
 * whether it succeeded with an error code and message, the target item and company, an open type
 * and promo data. The constructor fixes the scan type and trial flag and creates empty promo
 * objects. The predicate methods compare numeric fields against fixed codes, and
 * getErrorMessageResId maps errorCode to a string resource.
 */
package com.bravano.vvportal.model;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.promo.model.PromoAction;
import com.bravano.vvportal.promo.model.PromoDetail;

import java.io.Serializable;

public class QrResult implements Serializable {
    public int scanSource;
    public int scanType;
    /**
     * Set only by the constructor to 1 or 0, so exactly one of isOnline and isOffline is true.
     */
    private int isTrial;

    public boolean flag;
    public boolean success;
    public int errorCode;
    public String message;

    /**
     * -1 and the empty string mark item and company values not yet filled in.
     */
    public int itemId = -1;
    public int itemType = -1;
    public String itemIdentifier = "";

    public int companyId = -1;
    public String companyIdentifier = "";

    public int openType = -1;

    public String extraText = "";
    public int extraNumber = -1;
    public int extraFlag;

    public PromoDetail promoDetail;
    public PromoAction promoAction;

    public boolean isPromo;

    public BookStateListener promoType;
    public boolean needLogin;

    public QrResult(int scanType, boolean isTrial) {
        this.scanType = scanType;
        // Both promo objects exist from construction, so callers need no null check unless a field
        // is reassigned.
        promoDetail = new PromoDetail();
        promoAction = new PromoAction();
        this.isTrial = isTrial ? 1 : 0;
    }

    /**
     * Unknown codes fall back to the 90001 message; for example, an unset errorCode of 0 or a code
     * of 12345 both return qr_err_code_90001.
     */
    public int getErrorMessageResId() {
        switch (errorCode) {
            case 90001:
                return R.string.qr_err_code_90001;
            case 90002:
                return R.string.qr_err_code_90002;
            case 90003:
                return R.string.qr_err_code_90003;
            case 90004:
                return R.string.qr_err_code_90004;
            case 90005:
                return R.string.qr_err_code_90005;
            case 90006:
                return R.string.qr_err_code_90006;
            case 90007:
                return R.string.qr_err_code_90007;
            default:
                return R.string.qr_err_code_90001;
        }
    }

    /**
     * True when the object was constructed with isTrial set to true.
     */
    public boolean isOnline() {
        return isTrial == 1;
    }

    public boolean isOffline() {
        return isTrial == 0;
    }

    public boolean isItemTypeTwenty() {
        return itemType == 20;
    }

    public boolean isOpenTypeTwo() {
        return openType == 2;
    }

    public boolean isOpenTypeThree() {
        return openType == 3;
    }

    public boolean isOpenTypeOne() {
        return openType == 1;
    }

    public boolean isOpenTypeFive() {
        return openType == 5;
    }

    public boolean isOpenTypeTen() {
        return openType == 10;
    }

    public boolean isOpenTypeFour() {
        return openType == 4;
    }

    /**
     * Prints only the item, company and openType fields; scan, error and promo state are left out.
     */
    @Override
    public String toString() {
        return "QRResult{" +
                "itemId=" + itemId +
                ", itemType=" + itemType +
                ", itemIdentifier='" + itemIdentifier + '\'' +
                ", companyId=" + companyId +
                ", companyIdentifier='" + companyIdentifier + '\'' +
                ", openType=" + openType +
                '}';
    }
}
