/*
 * Shows the timed text for the media playing in the hosting MultimediaActivity, in one of three
 * views: a RecyclerView of LrcLine rows with one row highlighted, a WebView loaded from a URL
 * found in the book's lrcWebData JSON, or a TextView inside lrcScrollView showing the book's
 * lrcText. updateViewState chooses the view from the activity's LrcData, current MediaItem and
 * BookItem. The host moves the highlight through setCurrentIndex, and a tap on a row reaches
 * onItemClick, which seeks the activity to that line's time. onCreateView must restore the
 * indexes, bind views and create the WebView before initRecyclerView, because updateViewState
 * reads both the WebView and the activity.
 */
package com.bravano.vvportal.multimedia.lrc;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.animator.CustomItemAnimator;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.bookset.WebViewUtils;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.player.MediaItem;
import com.bravano.vvportal.recyclerview.viewholder.LrcViewHolder;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.logs.ErrorLogger;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import org.json.JSONObject;

public class LrcFragment extends BaseFragment implements LrcViewHolder.LrcItemListener {
    private MultimediaActivity mActivity;

    private RecyclerView lrcRecyclerView;

    private LrcAdapter lrcAdapter;
    private LrcData lrcData;

    private ViewGroup lrcWebContainer;
    private WebView lrcWebView;
    private io.reactivex.disposables.Disposable lrcDisposable;

    private TextView lrcTextView;
    private View lrcScrollView;

    /**
     * True while the user drags the list, so setCurrentIndex stops auto-scrolling; it is cleared
     * two seconds after any later scroll state change.
     */
    private boolean userScrolling;

    /**
     * Index of the row that should be highlighted, and the row highlighted last time; -1 for
     * either means none, as set by resetIndex.
     */
    private int curIndex;
    private int lastIndex;

    /**
     * Nulls the field after destroying it, so the second call from onDestroy, after onDestroyView,
     * does nothing.
     */
    private void releaseWebView() {
        if (lrcWebView != null) {
            WebViewUtils.destroyWebView(lrcWebView);
            lrcWebView = null;
        }
    }

    private void initWebView() {
        lrcWebView = new WebView(getActivity());
        // -1 for width and height is MATCH_PARENT, so the WebView fills its container.
        lrcWebContainer.addView(lrcWebView, -1, -1);

        WebViewUtils.setupWebView(lrcWebView);

        lrcWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lrcWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    public static LrcFragment newInstance() {
        Bundle args = new Bundle();

        LrcFragment fragment = new LrcFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initRecyclerView() {
        lrcRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        lrcAdapter = new LrcAdapter(mActivity, this);
        lrcRecyclerView.setAdapter(lrcAdapter);

        lrcRecyclerView.setItemAnimator(new CustomItemAnimator());

        lrcRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else {
                    // Any state other than dragging schedules a reset after 2000 ms; if that state
                    // was SETTLING, where the list is still flinging, the list also scrolls back
                    // to curIndex so the highlighted row returns to view.
                    lrcRecyclerView.postDelayed(() -> {
                        userScrolling = false;

                        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            lrcRecyclerView.smoothScrollToPosition(curIndex);
                        }
                    }, 2000);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        // Reads lrcWebView and mActivity, so it depends on bindViews having run and the fragment
        // being attached.
        updateViewState();
    }

    /**
     * Parses the book's lrcWebData JSON on a computation thread and loads its "value" string into
     * the WebView on the main thread. When lrcWebData or "value" is empty the Single never emits,
     * so nothing loads and nothing is logged; a JSON parse failure goes to ErrorLogger instead.
     * The Disposable is kept so onDestroyView can cancel a pending load.
     */
    private void loadLrcWeb() {
        BookItem bookItem = mActivity.getBookItem();

        if (bookItem == null) {
            return;
        }

        lrcDisposable = Single.create((SingleOnSubscribe<String>) emitter -> {
            if (!TextUtils.isEmpty(bookItem.lrcWebData)) {
                String url;
                JSONObject jsonObject = new JSONObject(bookItem.lrcWebData);

                String value = jsonObject.optString("value");

                if (!TextUtils.isEmpty(value)) {
                    url = value;
                    WebViewUtils.prepareUrl(url);

                    if (!TextUtils.isEmpty(url)) {
                        emitter.onSuccess(url);
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(url -> {
            WebViewUtils.loadUrl(lrcWebView, url);
        }, ErrorLogger::log);
    }

    private void bindViews(View view) {
        lrcRecyclerView = view.findViewById(R.id.rv_multimedia_lrc);

        lrcWebContainer = view.findViewById(R.id.container_lrc_web_view);
        lrcTextView = view.findViewById(R.id.tv_multimedia_lrc);
        lrcScrollView = view.findViewById(R.id.sv_multimedia_lrc);

        initWebView();
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState; a missing key reads as 0.
            lastIndex = savedInstanceState.getInt("key_last_index");
            curIndex = savedInstanceState.getInt("key_cur_index");
        } else {
            resetIndex();
        }
    }

    @Override
    protected void pauseWebView() {
        WebViewUtils.pauseWebView(lrcWebView);
    }

    @Override
    protected void resumeWebView() {
        WebViewUtils.resumeWebView(lrcWebView);
    }

    public void clearLrc() {
        if (lrcAdapter != null) lrcAdapter.clear();
    }

    /**
     * When the activity's LrcData belongs to the current media group and book, its lines go to the
     * list. When there is no media or it has no subtitle, a BookItem with lrcWebData shows the
     * WebView, and one without it shows its lrcText. For example, data with mediaId 5 while the
     * current media's groupId is 6 and that media has a subtitle skips both branches and just
     * shows the list with whatever rows it holds.
     */
    public void updateViewState() {
        LrcData data = mActivity.getLrcData();

        BookItem bookItem = mActivity.getBookItem();

        MediaItem mediaItem = mActivity.getCurrentMedia();

        lrcWebView.setVisibility(View.INVISIBLE);

        if (data != null && mediaItem != null && data.mediaId == mediaItem.groupId && data.bookId == mActivity.bookId) {
            setLrcData(data);
        } else if (mediaItem == null || !mediaItem.hasSubtitle()) {
            if (bookItem != null) {
                lrcRecyclerView.setVisibility(View.INVISIBLE);

                if (!TextUtils.isEmpty(bookItem.lrcWebData)) {
                    lrcWebView.setVisibility(View.VISIBLE);
                    lrcScrollView.setVisibility(View.INVISIBLE);

                    loadLrcWeb();
                } else {
                    lrcWebView.setVisibility(View.INVISIBLE);
                    lrcScrollView.setVisibility(View.VISIBLE);

                    TextViewUtils.setTextIfValid(lrcTextView, bookItem.lrcText);
                }
            }
            // Returning here leaves the list hidden; with no BookItem, no view changes apart from
            // the WebView hidden above.
            return;
        }

        lrcWebView.setVisibility(View.INVISIBLE);
        lrcScrollView.setVisibility(View.INVISIBLE);
        lrcRecyclerView.setVisibility(View.VISIBLE);
    }

    public void resetIndex() {
        lastIndex = -1;
        curIndex = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_multimedia_lrc, container, false);

        restoreState(savedInstanceState);
        bindViews(v);
        initRecyclerView();

        return v;
    }

    /**
     * Keeps the data for onItemClick even before the adapter exists; in that case the lines reach
     * the adapter only if updateViewState later finds matching data again.
     */
    public void setLrcData(LrcData lrcData) {
        this.lrcData = lrcData;

        if (lrcAdapter != null) {
            lrcAdapter.setData(lrcData);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (MultimediaActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("key_last_index", lastIndex);
        outState.putInt("key_cur_index", curIndex);
    }

    @Override
    public void onItemClick(int position) {
        // Out-of-range positions are ignored; the seek uses the tapped line's time value.
        if (lrcData != null && position >= 0 && position < lrcData.lines.size()) {
            LrcLine line = lrcData.lines.get(position);
            mActivity.seekTo(line.time);
        }
    }

    /**
     * Moves the highlight and scrolls to it. For example, with lastIndex 3 and index 4, row 3 is
     * unselected, row 4 selected and lastIndex becomes 4; calling again with 4 changes no rows but
     * still scrolls unless the user is dragging.
     */
    public void setCurrentIndex(int index) {
        curIndex = index;

        if (lastIndex != curIndex) {
            if (lrcAdapter != null) {
                lrcAdapter.changeSelected(lastIndex, curIndex);
            }

            lastIndex = curIndex;
        }

        // lrcRecyclerView exists only after onCreateView, so the host must not call this earlier.
        if (!userScrolling) lrcRecyclerView.smoothScrollToPosition(index);
    }

    @Override
    public void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending URL load so its callback cannot reach the WebView that is released
        // next.
        if (lrcDisposable != null && !lrcDisposable.isDisposed()) lrcDisposable.dispose();

        releaseWebView();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // After detach mActivity is null, so updateViewState, loadLrcWeb and onItemClick must not
        // run.
        mActivity = null;
        super.onDetach();
    }

    /**
     * Holds its own list of the same LrcLine objects as the data, so the selected flags set here
     * are also seen through lrcData.lines.
     */
    private class LrcAdapter extends RecyclerView.Adapter<LrcViewHolder> {
        private final LayoutInflater inflater;
        private ArrayList<LrcLine> lrcLines;
        private LrcViewHolder.LrcItemListener itemListener;
        private boolean showNumbered;

        public LrcAdapter(Context context, LrcViewHolder.LrcItemListener itemListener) {
            inflater = LayoutInflater.from(context);
            lrcLines = new ArrayList<>();
            this.itemListener = itemListener;
        }

        /**
         * Indexes outside 0..size-1, such as -1 after resetIndex, are skipped, so either half can
         * run on its own.
         */
        public void changeSelected(int lastIndex, int curIndex) {
            int total = lrcLines.size();

            if (lastIndex >= 0 && lastIndex < total) {
                lrcLines.get(lastIndex).selected = false;
                notifyItemChanged(lastIndex);
            }

            if (curIndex >= 0 && curIndex < total) {
                lrcLines.get(curIndex).selected = true;
                notifyItemChanged(curIndex);
            }
        }

        /**
         * Replaces all rows and the numbering flag, then redraws the whole list.
         */
        public void setData(LrcData lrcData) {
            lrcLines.clear();

            lrcLines.addAll(lrcData.lines);

            showNumbered = lrcData.showNumbered;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull LrcViewHolder holder, int position) {
            holder.bind(lrcLines.get(position), position, showNumbered);
        }

        public void clear() {
            lrcLines.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return lrcLines.size();
        }

        @NonNull
        @Override
        public LrcViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.holder_lrc, parent, false);
            return new LrcViewHolder(v, itemListener);
        }
    }
}
