/*
 * Sizes and positions dialog windows, taking pixel sizes from dimension resources or from
 * DisplayUtils screen measurements depending on device type, orientation and caller flags, and
 * also sets how a DialogFragment may be cancelled. Each sizing helper fetches the dialog's window
 * and does nothing when it is null; most then set gravity before calling setLayout. Nothing is
 * stored between calls, so a later call simply overrides an earlier one.
 */
package com.bravano.vvportal.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.display.DisplayUtils;

public class DialogLayoutHelper {
    /**
     * On tablets, type 1 picks the password-dialog dimensions and any other value picks the login
     * ones; on phones type is ignored and the window takes the full screen width and the content
     * height.
     */
    public static void setDialogSizeByType(Dialog dialog, Resources r, int type) {
        Window window = dialog.getWindow();
        if (null != window) {
            int w, h;
            if (DisplayUtils.isTablet()) {
                if (type == 1) {
                    w = r.getDimensionPixelSize(R.dimen.mod_password_dialog_width);
                    h = r.getDimensionPixelSize(R.dimen.mod_password_dialog_height);
                } else {
                    w = r.getDimensionPixelSize(R.dimen.login_dialog_width);
                    h = r.getDimensionPixelSize(R.dimen.login_dialog_height);
                }
            } else {
                w = DisplayUtils.getScreenWidth();
                h = DisplayUtils.getContentHeight();
            }

            window.setGravity(Gravity.CENTER);
            window.setLayout(w, h);
        }
    }

    public static void setPayDialogSize(Dialog dialog, Resources r) {
        Window window = dialog.getWindow();
        if (null != window) {
            int w = r.getDimensionPixelSize(R.dimen.pay_dialog_width);
            int h = r.getDimensionPixelSize(R.dimen.pay_dialog_height);
            window.setGravity(Gravity.CENTER);
            window.setLayout(w, h);
        }
    }

    public static void setShareDialogSize(Dialog dialog, Resources r) {
        Window window = dialog.getWindow();
        if (null != window) {
            // The window spans the full width at the bottom edge; only its height comes from a
            // resource.
            int h = r.getDimensionPixelSize(R.dimen.share_dialog_width);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(MATCH_PARENT, h);
        }
    }

    public static void setHelperDialogSize(Dialog dialog) {
        // Resources come from the application instance instead of a parameter, and the size is
        // read even when the window turns out to be null.
        Resources r = BaseApplication.instance.getResources();
        int helperSize = r.getDimensionPixelSize(R.dimen.helper_dialog_size);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(helperSize, helperSize);
        }
    }

    public static void setAudioProgressDialogSize(Dialog dialog, Resources r) {
        Window window = dialog.getWindow();
        if (null != window) {
            int w = r.getDimensionPixelSize(R.dimen.viewer_audio_progress_view_width);
            int h = r.getDimensionPixelSize(R.dimen.viewer_audio_progress_view_height);
            window.setGravity(Gravity.CENTER);
            window.setLayout(w, h);
        }
    }

    /**
     * One flag drives both back-press and outside-touch cancelling, so false makes the dialog
     * dismissible by neither.
     */
    public static void setFragmentCancelable(DialogFragment dialog, boolean cancelable) {
        setFragmentCancelableOutside(dialog, cancelable, cancelable);
    }

    public static void setFragmentCancelableOutside(DialogFragment dialog, boolean cancelable, boolean cancelOutside) {
        dialog.setCancelable(cancelable);
        // getDialog() is only non-null once the fragment has created its dialog, so this must run
        // after that point.
        dialog.getDialog().setCanceledOnTouchOutside(cancelOutside);
    }

    public static void setMenuDialogSize(Dialog dialog, Resources r) {
        Window window = dialog.getWindow();
        if (null != window) {
            int w;
            // Tablets and landscape screens get a fixed-width panel, while portrait phones fill
            // the width; height always fills the parent.
            if (DisplayUtils.isTablet() || DisplayUtils.isLandscape()) {
                w = r.getDimensionPixelSize(R.dimen.viewer_menu_dialog_width);
            } else {
                w = MATCH_PARENT;
            }

            // START anchors the panel to the leading edge: left in left-to-right layouts, right in
            // right-to-left ones.
            window.setGravity(Gravity.START);
            window.setLayout(w, MATCH_PARENT);
        }
    }

    /**
     * Unlike the other helpers this tolerates a null dialog, and it leaves gravity unchanged.
     */
    public static void setFullScreen(Dialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(MATCH_PARENT, MATCH_PARENT);
            }
        }
    }

    /**
     * fullScreen takes precedence over type and device: it always uses screen width, with
     * showInWhole choosing whole screen height over content height. Otherwise this matches
     * setDialogSizeByType, except that showInWhole also applies on phones. For example, fullScreen
     * false on a tablet with type 2 gives the login dimensions and ignores showInWhole.
     */
    public static void applyDialogSize(Dialog dialog, Resources r, int type, boolean fullScreen, boolean showInWhole) {
        Window window = dialog.getWindow();
        if (null != window) {
            int w, h;
            if (fullScreen) {
                w = DisplayUtils.getScreenWidth();
                if (showInWhole) {
                    h = DisplayUtils.getScreenHeight();
                } else {
                    h = DisplayUtils.getContentHeight();
                }
            } else {
                if (DisplayUtils.isTablet()) {
                    if (type == 1) {
                        w = r.getDimensionPixelSize(R.dimen.mod_password_dialog_width);
                        h = r.getDimensionPixelSize(R.dimen.mod_password_dialog_height);
                    } else {
                        w = r.getDimensionPixelSize(R.dimen.login_dialog_width);
                        h = r.getDimensionPixelSize(R.dimen.login_dialog_height);
                    }
                } else {
                    w = DisplayUtils.getScreenWidth();
                    if (showInWhole) {
                        h = DisplayUtils.getScreenHeight();
                    } else {
                        h = DisplayUtils.getContentHeight();
                    }
                }
            }

            window.setGravity(Gravity.CENTER);
            window.setLayout(w, h);
        }
    }
}
