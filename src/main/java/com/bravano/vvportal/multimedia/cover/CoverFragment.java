/*
 * Shows the cover image and the track labels, fading the cover in or out with alpha animators, and
 * serves as the CoverCallback of the host MultimediaActivity. When the context is attached, the
 * fragment registers itself with the activity. onCreateView then restores the shown flag, binds
 * the views, builds the animators and asks the activity to refresh the cover and track info. The
 * shown flag survives recreation through onSaveInstanceState, under the same key that restoreState
 * reads. onDetach removes the callback again.
 */
package com.bravano.vvportal.multimedia.cover;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.callback.multimedia.CoverCallback;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.multimedia.MultimediaActivity;

public class CoverFragment extends BaseFragment implements CoverCallback {
    /**
     * True while the cover is faded in; showCover and hideCover check it so that an animation only
     * runs when the state actually changes.
     */
    private boolean coverShown;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    private TextView trackNameText;
    private TextView nextTrackText;
    private ImageView coverImage;
    private MultimediaActivity act;

    public static CoverFragment newInstance() {
        Bundle args = new Bundle();
        CoverFragment fragment = new CoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both animators run for 300 ms, and the one matching the restored flag runs at once, so the
     * view's alpha follows the flag: shown fades 0→1 and hidden fades 1→0. It needs coverImage
     * bound and act set, because it calls the activity's refresh methods.
     */
    private void setupCover() {
        showAnimator = ObjectAnimator.ofFloat(coverImage, "alpha", 0, 1).setDuration(300);
        hideAnimator = ObjectAnimator.ofFloat(coverImage, "alpha", 1, 0).setDuration(300);

        if (coverShown) {
            showAnimator.start();
            coverShown = true;
        } else {
            hideAnimator.start();
            coverShown = false;
        }

        act.refreshCover();
        act.refreshTrackInfo();
    }

    private void bindViews(View rootView) {
        trackNameText = rootView.findViewById(R.id.tv_multimedia_track_name);
        nextTrackText = rootView.findViewById(R.id.tv_multimedia_next_track);
        coverImage = rootView.findViewById(R.id.iv_multimedia_cover);
    }

    /**
     * A fresh start, or a saved state without the key, means hidden; the key must match the one
     * written in onSaveInstanceState.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            coverShown = savedInstanceState.getBoolean("com.bravano.vvportal.viewer.fragment:key.cover.is.show", false);
        } else {
            coverShown = false;
        }
    }

    /**
     * Fades the cover out only when it is currently shown; it uses the animator built in
     * setupCover.
     */
    @Override
    public void hideCover() {
        if (coverShown) {
            hideAnimator.start();
            coverShown = false;
        }
    }

    /**
     * The order matters: restoreState sets the flag that setupCover uses to pick an animator, and
     * bindViews supplies the coverImage that the animators target.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multimedia_main, container, false);

        restoreState(savedInstanceState);
        bindViews(rootView);
        setupCover();

        return rootView;
    }

    /**
     * Calls that arrive before the view exists are dropped, because coverImage is still null then.
     */
    @Override
    public void setCoverBitmap(Bitmap coverBmp) {
        if (coverImage != null) {
            coverImage.setImageBitmap(coverBmp);
        }
    }

    /**
     * The host must be a MultimediaActivity, or the cast fails; registering here lets the activity
     * push cover and track updates.
     */
    @Override
    protected void onContextAttached(Context context) {
        act = (MultimediaActivity) getActivity();
        act.setCoverCallback(this);
    }

    /**
     * An empty or null next title shows the last-lesson string; otherwise the title is formatted
     * into the next-lesson template.
     */
    @Override
    public void showTrackInfo(String bookName, String nowPlaying, String nextPlaying) {
        if (TextUtils.isEmpty(nextPlaying)) {
            TextViewUtils.setTextIfValid(nextTrackText, getString(R.string.media_last_lesson));
        } else {
            String next = String.format(getString(R.string.media_next_lesson), nextPlaying);
            TextViewUtils.setTextIfValid(nextTrackText, next);
        }
        TextViewUtils.setTextIfValid(trackNameText, nowPlaying);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fades the cover in only when it is currently hidden.
     */
    @Override
    public void showCover() {
        if (!coverShown) {
            showAnimator.start();
            coverShown = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("com.bravano.vvportal.viewer.fragment:key.cover.is.show", coverShown);
    }

    /**
     * Like setCoverBitmap, this does nothing until the view is bound.
     */
    @Override
    public void setCoverResource(int resId) {
        if (coverImage != null) {
            coverImage.setImageResource(resId);
        }
    }

    /**
     * Unregisters so the activity stops calling into a fragment that is no longer attached.
     */
    @Override
    public void onDetach() {
        if (act != null) {
            act.setCoverCallback(null);
        }
        act = null;
        super.onDetach();
    }
}
