/*
 * Builds and shows the app's dialog fragments: tip, confirm, special contact, permission,
 * mobile-network warning, plain alert, share and pay. Most show methods first look the fragment
 * manager up by tag and do nothing when a fragment with that tag is already attached, so a second
 * call does not stack a duplicate. The special, option and share paths skip that lookup. Alert
 * texts come from string resources and go to AlertDialogFragment.newInstance, and the callback is
 * set on the created fragment. Share requests funnel through startShareDialogWithExtra, which asks
 * ShareDialogFragment.canShare before showing under the fixed tag FRAG_VVP_SHARE that
 * dismissShareDialog later looks up.
 */
package com.bravano.vvportal.loader;

import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.fragment.dialog.PayDialogFragment;
import com.bravano.vvportal.fragment.dialog.ShareDialogFragment;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookStateListener;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.multimedia.player.MediaItem;

import java.util.ArrayList;

public class DialogHelper {
    
    /**
     * The caller's tag is used both for the lookup and for show, so one tag has at most one
     * attached tip dialog. Only a yes label is built; the negative label is null.
     */
    public static void showTipDialog(Resources res, FragmentManager fm, String tag) {
        if (fm.findFragmentByTag(tag) == null) {
            String title = res.getString(R.string.dialog_content_unavailable);
            String yesText = res.getString(R.string.dialog_ok);
            AlertDialogFragment.newInstance(tag, null, title, yesText, null, true, true)
                    .show(fm, tag);
        }
    }
    
    /**
     * Uses the eight-argument newInstance overload, which takes a separate cancel label besides
     * yes and no, and passes false for both trailing flags.
     */
    public static void showConfirmDialog(Resources res, FragmentManager fm, String tag, AlertDialogFragment.Callback callback) {
        if (fm.findFragmentByTag(tag) == null) {
            String title = res.getString(R.string.dialog_confirm_title);
            String yesText = res.getString(R.string.dialog_yes);
            String noText = res.getString(R.string.dialog_no);
            String cancelText = res.getString(R.string.dialog_confirm_cancel);
            // The title goes in the second slot and the message slot is null, the reverse of the
            // tip and special dialogs.
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(tag, title, null, yesText, noText, cancelText, false, false);
            dialog.setCallback(callback);
            dialog.show(fm, tag);
        }
    }
    
    /**
     * Shows without a tag lookup. message, phone, nativeBookId and email are not dialog texts;
     * they are attached through setExtra after creation and before show.
     */
    public static void showSpecialDialog(Resources res, FragmentManager fm, String tag, AlertDialogFragment.Callback callback, String message, String phone, int nativeBookId, String email) {
        String title = res.getString(R.string.dialog_special_title);
        String yesText = res.getString(R.string.dialog_contact_service);
        String cancelText = res.getString(R.string.dialog_special_cancel);
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(tag, null, title, yesText, cancelText, true, true);
        dialog.setExtra(message, phone, nativeBookId, email);
        dialog.setCallback(callback);
        dialog.show(fm, tag);
    }
    
    /**
     * With isGranted true only an OK button is built and the negative text is null. Otherwise
     * grant and refuse labels are used. The same flag is also stored on the fragment through
     * setGranted.
     */
    public static void showOptionDialog(Resources res, FragmentManager fm, String tag, boolean isGranted, AlertDialogFragment.Callback callback) {
        String title = res.getString(R.string.permission_title);
        String message = res.getString(R.string.permission_storage_message);
        String positiveText;
        String negativeText;
        if (isGranted) {
            positiveText = res.getString(R.string.dialog_ok);
            negativeText = null;
        } else {
            positiveText = res.getString(R.string.permission_grant);
            negativeText = res.getString(R.string.permission_refuse);
        }
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(tag, title, message, positiveText, negativeText, false, false);
        dialog.setGranted(isGranted);
        dialog.setCallback(callback);
        dialog.show(fm, tag);
    }
    
    /**
     * Looks up the fixed tag that startShareDialogWithExtra shows under. A null result means no
     * share dialog is attached, and nothing happens.
     */
    public static void dismissShareDialog(FragmentManager fm) {
        ShareDialogFragment shareDialogFragment = (ShareDialogFragment) fm.findFragmentByTag("FRAG_VVP_SHARE");
        if (shareDialogFragment != null) {
            shareDialogFragment.dismiss();
        }
    }
    
    /**
     * Takes the OK label from the application instance rather than from a Resources argument. The
     * callback is set just after show is called.
     */
    public static void showAlertDialog(FragmentManager fm, String tag, String message, AlertDialogFragment.Callback callback) {
        if (fm.findFragmentByTag(tag) == null) {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(tag, null, message, BaseApplication.instance.getString(R.string.dialog_ok), null, true, true);
            dialog.show(fm, tag);
            dialog.setCallback(callback);
        }
    }

    /**
     * Shorter entry point that fills freq with 1 and uuid with an empty string.
     */
    private static void startShareDialog(FragmentManager fm, boolean isPublish, int type, int contentId, int pageIdx, String pageName, int totalPage, int itemID, String title, String description, String iconUrl, int buyFrom, long productID, int isFullDownload) {
        startShareDialogWithExtra(fm, isPublish, type, contentId, pageIdx, pageName, totalPage, itemID, title, description, iconUrl, buyFrom, productID, 1, "", isFullDownload);
    }

    /**
     * canShare sees only a subset of the arguments. When it returns false no dialog appears, and
     * the caller gets no signal.
     */
    public static void startShareDialogWithExtra(FragmentManager fm, boolean isPublish, int type, int contentId, int pageIdx, String pageName, int totalPage, int itemID, String title, String description, String iconUrl, int buyFrom, long productID, int freq, String uuid, int isFullDownload) {
        if (ShareDialogFragment.canShare(isPublish, type, contentId, pageIdx, pageName, totalPage, itemID, iconUrl)) {
            ShareDialogFragment.newInstance(isPublish, type, contentId, pageIdx, pageName, totalPage, itemID, title, description, iconUrl, buyFrom, productID, freq, uuid, isFullDownload).show(fm, "FRAG_VVP_SHARE");
        }
    }

    /**
     * Delegates with buyFrom 0 and productID 0L.
     */
    public static void showShareForPage(FragmentManager fm, BookItem item) {
        showShareDialog(fm, item, 0, 0L);
    }
    
    /**
     * Arguments are positional against startShareDialog. The cover URL fills the description slot,
     * item.id goes to pageIdx, item.identifier to pageName, a fixed 1 to totalPage, item.companyId
     * to itemID and item.name to iconUrl.
     */
    public static void showShareDialog(FragmentManager fm, BookItem item, int buyFrom, long productID) {
        String description = ImageLoader2.getCoverUrl(item);
        String title = BookSetUtils2.getDisplayTitle(item);
        startShareDialog(fm, false, -1, -1, item.id, item.identifier, 1, item.companyId, title, description, item.name, buyFrom, productID, item.fullDownload);
    }

    /**
     * Same slot mapping as showShareDialog, but totalPage is 2. buyFrom, productID and
     * isFullDownload are all 0.
     */
    public static void showShareForItem(FragmentManager fm, Series series) {
        String downLoadIconUrl = ImageLoader2.getCoverUrl(series);
        String title = BookSetUtils2.getDisplayName(series);
        startShareDialog(fm, false, -1, -1, series.id, series.identifier, 2, series.companyId, title, downLoadIconUrl, series.name, 0, 0L, 0);
    }

    /**
     * Creates a dialog only when no fragment is tagged FRAG_PAY. When one exists, the new
     * arguments and buyCallback are dropped and the existing dialog keeps its own.
     */
    public static void showPayDialog(FragmentManager fm, int itemId, int itemType, int itemTypeId, String
            itemName, int itemPrice, String downLoadIconUrl, String description, String buyUrl, PayDialogFragment.PayCallback
            buyCallback, BookStateListener bookListener, String cloudKey0, String cloudKey1, ArrayList<MediaItem> itemList, int chooseIndex, boolean isSubscribing) {
        // The transaction is begun before the lookup. show(transaction, tag) adds the fragment and
        // commits that transaction.
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        PayDialogFragment payDialogFragment = (PayDialogFragment) fm.findFragmentByTag("FRAG_PAY");
        if (payDialogFragment == null) {
            payDialogFragment = PayDialogFragment.newInstance(itemId, itemType, itemTypeId,
                    itemPrice, downLoadIconUrl, description, itemName, buyUrl, bookListener, cloudKey0, cloudKey1, itemList, chooseIndex, isSubscribing);
            payDialogFragment.setPayCallback(buyCallback);
            payDialogFragment.show(fragmentTransaction, "FRAG_PAY");
        }
    }

    /**
     * Same tag guard as showTipDialog. It differs in its texts and in passing false for both
     * trailing newInstance flags.
     */
    public static void showWarningDialog(Resources res, FragmentManager fm, String tag) {
        if  (fm.findFragmentByTag(tag) == null) {
            String title = res.getString(R.string.dialog_mobile_network);
            String yesText = res.getString(R.string.dialog_got_it);
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(tag, null, title, yesText, null, false, false);
            dialog.show(fm, tag);
        }
    }
}
