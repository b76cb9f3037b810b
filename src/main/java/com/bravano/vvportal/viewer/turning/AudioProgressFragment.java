/*
 * Shows a small dialog with a seek bar and two time labels for one audio clip of the book viewer.
 * It reads the clip's parameters from the hosting BookActivity when the view is created. A
 * broadcast receiver moves the bar whenever a progress response arrives for the same link id and
 * url index. A Handler dismisses the dialog three seconds after it opens, or three seconds after
 * the user lets go of the bar. Dragging pauses both the incoming updates and that timer, and
 * releasing sends the chosen position to the activity's seekAudio.
 */
package com.bravano.vvportal.viewer.turning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.dialog.DialogLayoutHelper;
import com.bravano.vvportal.loader.PlayerUtils;
import com.bravano.vvportal.pdf.BookActivity;

public class AudioProgressFragment extends BaseDialogFragment implements SeekBar.OnSeekBarChangeListener {

    private BookActivity activity;

    private TextView currentTimeView, totalTimeView;
    private SeekBar progressBar;

    /**
     * Both are measured from startOffset, in the units of the parameters and broadcasts. The bar
     * position is currentTime / duration scaled to maxProgress.
     */
    private int currentTime, duration;

    private int maxProgress;

    /**
     * True while a finger is on the bar, so incoming broadcasts don't move the thumb under the
     * user.
     */
    private boolean tracking;

    /**
     * Cleared at the start of each touch, so only a change the user makes during that drag can
     * trigger a seek on release.
     */
    private boolean fromUser;

    /**
     * Stays false unless parseParams gets through every number. Until then the receiver and the
     * bar listener do nothing.
     */
    private boolean ready;

    private int linkId, urlIndex;

    private int startOffset;

    private AudioProgressFragment.ProgressReceiver progressReceiver;

    private static final int DISMISS_DELAY= 3 * 1000;
    private Handler handler;
    private ProgressTicker ticker;

    private void startTicking() {
        // Removing any pending run first keeps only one dismissal queued, so each release of the
        // bar restarts the full three seconds.
        stopTicking();

        handler.postDelayed(ticker, DISMISS_DELAY);
    }

    class ProgressTicker implements Runnable {
        @Override
        public
        void run() {
            dismiss();
        }
    }

    private void stopTicking() {
        handler.removeCallbacks(ticker);
    }

    class ProgressReceiver extends BroadcastReceiver {

        ProgressReceiver() {
        }

        @Override
        public
        void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {

                if (action.equals("com.bravano.vvportal.viewer.media.audio.progress.response")) {

                    // A missing time extra keeps the current value. A missing link id or url index
                    // counts as 0.
                    int receivedTime = intent.getIntExtra("KEY_AUDIO_PARAM_CURRENT_TIME", currentTime);
                    int receivedLinkId = intent.getIntExtra("KEY_AUDIO_PARAM_LINK_ID", 0);
                    int receivedUrlIndex = intent.getIntExtra("KEY_AUDIO_PARAM_URL_INDEX", 0);

                    if (!tracking && ready && linkId == receivedLinkId && urlIndex == receivedUrlIndex) {

                        // Converts the player's absolute time to clip time. Example: startOffset
                        // 1000, receivedTime 4000 gives currentTime 3000; with duration 6000 and
                        // maxProgress 1000 the bar goes to 500.
                        currentTime = receivedTime - startOffset;

                        float progress = (float) currentTime / (float) duration;
                        // setProgress also calls onProgressChanged with fromUser false, which
                        // refreshes the current-time label.
                        progressBar.setProgress((int) (progress * maxProgress));
                    }
                }
            }
        }
    }

    public AudioProgressFragment() {
    }

    private void registerReceiver() {
        //添加broadcast receiver
        progressReceiver = new AudioProgressFragment.ProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravano.vvportal.viewer.media.audio.progress.response");
        // onDestroy unregisters this receiver through the same helper.
        BroadcastHelper.registerBroadcastReceiver(progressReceiver, filter);
    }

    private void initState() {

        maxProgress = getResources().getInteger(R.integer.seek_bar_max);
        ready = false;
        handler = new Handler();
        ticker = new AudioProgressFragment.ProgressTicker();
    }

    public static
    AudioProgressFragment newInstance() {
        return new AudioProgressFragment();
    }

    private void bindListeners() {
        progressBar.setOnSeekBarChangeListener(this);
    }

    private void parseParams(String[] params) {
        // Expects exactly six entries: start offset, start time, end time, total time, link id and
        // url index. Any other shape leaves ready false and the bar inert. Empty entries count as
        // 0.
        if (params == null || params.length != 6) return;




        try {
            startOffset = TextUtils.isEmpty(params[0]) ? 0 : Integer.parseInt(params[0]);
            int startTime = TextUtils.isEmpty(params[1]) ? 0 : Integer.parseInt(params[1]);
            int endTime = TextUtils.isEmpty(params[2]) ? 0 : Integer.parseInt(params[2]);
            float totalTime = TextUtils.isEmpty(params[3]) ? 0 : Float.parseFloat(params[3]);
            linkId = TextUtils.isEmpty(params[4]) ? 0 : Integer.parseInt(params[4]);
            urlIndex = TextUtils.isEmpty(params[5]) ? 0 : Integer.parseInt(params[5]);

            // Every parse comes before this line, so a bad number throws first and ready stays
            // false.
            ready = true;

            currentTime = startTime - startOffset;

            // Example: offset 1000 and end 7000 give a duration of 6000.
            duration = endTime - startOffset;

            PlayerUtils.showDuration(currentTimeView, currentTime);
            PlayerUtils.showDuration(totalTimeView, duration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View root) {
        currentTimeView = root.findViewById(R.id.tv_audio_prg_cur_time);
        progressBar = root.findViewById(R.id.sb_audio_progress);
        totalTimeView = root.findViewById(R.id.tv_audio_prg_total_time);
    }

    public void stopUpdates() {

        stopTicking();

        dismiss();
    }

    @Override
    public
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogLayoutHelper.setFragmentCancelable(this, true);
        View root = inflater.inflate(R.layout.fragment_audio_progress, container, false);

        // initState must run before startTicking, because it creates the handler. bindViews must
        // run before parseParams, because parseParams writes to the labels.
        initState();
        bindViews(root);
        bindListeners();
        registerReceiver();
        // activity is set in onAttach, which runs before onCreateView.
        parseParams(activity.getAudioProgressParams());

        startTicking();

        // onDestroy sets this flag back to false.
        activity.viewerState.audioProgressShowing = true;

        return root;
    }

    @Override
    public
    void onAttach(Context context) {
        super.onAttach(context);
        activity = (BookActivity) getActivity();
    }

    @Override
    public
    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (!ready) return;

        this.fromUser = fromUser;

        // Maps the bar position back to clip time. This also runs after the receiver's
        // programmatic setProgress.
        currentTime = PlayerUtils.calcPercent(progress, maxProgress, duration);
        PlayerUtils.showDuration(currentTimeView, currentTime);
    }

    @Override
    public
    void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;

        fromUser = false;

        // Keeps the dialog open for as long as the user is dragging.
        stopTicking();
    }

    @Override
    public
    void onStopTrackingTouch(SeekBar seekBar) {

        tracking = false;

        // Seeks only if the user actually moved the bar during this touch.
        if (ready && fromUser) {
            currentTime = PlayerUtils.calcPercent(progressBar.getProgress(), maxProgress, duration);

            // Adds startOffset back, so the activity receives an absolute time.
            activity.seekAudio(startOffset + currentTime, linkId, urlIndex);
        }

        startTicking();
    }

    @Override
    public
    void onDestroy() {
        BroadcastHelper.unregisterBroadcastReceiver(progressReceiver);
        // Clears every pending post on this handler, the dismissal included, so nothing runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        activity.viewerState.audioProgressShowing = false;
        super.onDestroy();
    }

    @Override
    public
    void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public
    void onStart() {
        super.onStart();
        // Sizing happens here because the dialog exists by onStart.
        DialogLayoutHelper.setAudioProgressDialogSize(getDialog(), getResources());
    }
}
