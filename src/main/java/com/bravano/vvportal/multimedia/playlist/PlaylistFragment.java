/*
 * Lists a course's lessons in a RecyclerView and keeps each row's download status and progress
 * current. newInstance parks the course and book in a static map and puts only a generated key
 * into the arguments; onCreate reads the pair back, and refresh can supply it later. When the
 * header is hidden, onCreateView subscribes to download broadcasts and EventBus events, and
 * onDestroyView unsubscribes under the same condition. Every update is routed through
 * updateLessonStatus or updateLessonProgress to PlayerUtils. The scroll position is saved on each
 * scroll and restored after layout, and onDestroy drops the map entry.
 */
package com.bravano.vvportal.multimedia.playlist;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.adapter.lesson.LessonAdapter;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.download.event.DownloadStatusEvent;
import com.bravano.vvportal.download.event.DownloadProgressEvent;
import com.bravano.vvportal.fragment.pagelist.ScrollPositionFragment;
import com.bravano.vvportal.listener.PlaylistListener;
import com.bravano.vvportal.loader.PlayerUtils;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.PlaylistUtils;
import com.bravano.vvportal.multimedia.player.DownloadQueue;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistFragment extends ScrollPositionFragment implements View.OnClickListener, LessonAdapter.Listener {
    private TextView titleText;
    private View backButton;
    private View headerLayout;

    private RecyclerView recyclerView;

    private PlaylistListener listener;
    private LessonAdapter adapter;
    private LinearLayoutManager layoutManager;
    private BookItem bookItem;
    private DownloadQueue course;
    private DownloadReceiver receiver;
    /**
     * Comes from the isSmall argument; it hides the header and is the only condition for listening
     * to download updates.
     */
    private boolean hideHeader;
    /**
     * A lesson index, not an adapter position; it defaults to -1, and scrollToLesson updates it.
     */
    private int initialPosition;

    // Objects handed to newInstance, looked up by the key stored in the arguments
    private static HashMap<String, Pair<DownloadQueue, BookItem>> pendingPlaylists;

    /**
     * The key into pendingPlaylists; it is kept so that onDestroy can remove this fragment's
     * entry.
     */
    private String argsKey;

    private Context context;

    private Handler handler;

    /**
     * Acts only when the course id matches the current course and the lesson number is present;
     * missing extras default to -1 and are ignored. The action maps to a local code, and the code
     * maps to a lesson state. For example, a stop action gives code 1, which calls
     * updateLessonStatus(lessonNo, 2). An unknown action leaves -1, which matches no case.
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            int courseId = intent.getIntExtra("KEY_PARAM_COURSE_ID", -1);
            final int lessonNo = intent.getIntExtra("KEY_PARAM_LESSON_NO", -1);
            if (courseId != -1 && course != null && courseId == course.id && lessonNo != -1) {
                int status = -1;
                switch (action) {
                    case "lesson_download_start":
                        status = 0;
                        break;
                    case "lesson_download_error":
                        status = 2;
                        break;
                    case "lesson_download_update_progress":
                        status = 3;
                        break;
                    case "lesson_download_wait":
                        status = 4;
                        break;
                    case "lesson_download_stop":
                        status = 1;
                        break;
                }
                switch (status) {
                    case 0:
                        updateLessonStatus(lessonNo, 1);
                        break;
                    case 1:
                        updateLessonStatus(lessonNo, 2);
                        break;
                    case 2:
                        updateLessonStatus(lessonNo, 5);
                        break;
                    case 3:
                        // A progress broadcast without a progress extra counts as 0.
                        final int lessonProgress = intent.getIntExtra("KEY_PARAM_LESSON_PROGRESS", 0);
                        updateLessonProgress(lessonNo, lessonProgress);
                        break;
                    case 4:
                        updateLessonStatus(lessonNo, 4);
                        break;
                }
            }
        }
    }

    /**
     * The five actions are the same ones the receiver's switch handles; the receiver must later be
     * unregistered in onDestroyView.
     */
    private void registerReceiver() {
        receiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lesson_download_start");
        intentFilter.addAction("lesson_download_stop");
        intentFilter.addAction("lesson_download_update_progress");
        intentFilter.addAction("lesson_download_wait");
        intentFilter.addAction("lesson_download_error");

        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }

    /**
     * The key joins companyId, identifier, isSmall and the current time in milliseconds, so a
     * second call for the same book usually gets its own entry. An identical key replaces the
     * earlier pair. bookItem must be non-null because it is read here, and position becomes
     * initialPosition.
     */
    public static PlaylistFragment newInstance(DownloadQueue course, BookItem bookItem, int position, boolean isSmall) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        if (pendingPlaylists == null) {
            pendingPlaylists = new HashMap<>();
        }
        String key = bookItem.companyId + bookItem.identifier + isSmall + System.currentTimeMillis();
        Pair<DownloadQueue, BookItem> p = new Pair<>(course, bookItem);
        pendingPlaylists.put(key, p);
        args.putString("KEY_3", key);
        args.putBoolean("KEY_1", isSmall);
        args.putInt("KEY_2", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For this book, type 5 or 2 resets the download state of every lesson through PlayerUtils;
     * this reads course.lessons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookDownloadEvent(DownloadStatusEvent event) {
        if (bookItem != null && event.bookId == bookItem.id) {
            int type = event.type;
            if (type == 5 || type == 2) {
                PlayerUtils.resetDownloadStates(course.lessons, adapter, false);
            }
        }
    }

    /**
     * Progress is set to 100 before status 3, so the row shows a full bar together with the final
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonDownloadOK(DownloadProgressEvent event) {
        if (DownloadProgressEvent.belongsTo(event, course)) {
            updateLessonProgress(event.lessonNo, 100);
            updateLessonStatus(event.lessonNo, 3);
        }
    }

    /**
     * If the map holds no pair for the key, course and bookItem stay null until refresh supplies
     * them; a missing position gives -1.
     */
    private void restoreArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            argsKey = bundle.getString("KEY_3");
            // 进程被杀后重建时静态表已空，课程由宿主取回后经 refresh 送来
            Pair<DownloadQueue, BookItem> pair = pendingPlaylists == null ? null : pendingPlaylists.get(argsKey);
            if (pair != null) {
                course = pair.first;
                bookItem = pair.second;
            }
            hideHeader = bundle.getBoolean("KEY_1");
            initialPosition = bundle.getInt("KEY_2", -1);
        }
    }

    /**
     * bindViews must run first. The adapter is built from whatever course and bookItem hold at
     * this point, which can be null.
     */
    private void setupViews() {
        backButton.setOnClickListener(this);

        if (hideHeader) {
            headerLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            if (course != null) titleText.setText(course.name);
        }

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LessonAdapter(context, bookItem, course, hideHeader, listener, this);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations keeps rows from cross-fading on each notifyItemChanged,
        // which progress updates trigger often.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    // The last fully visible row is stored on every scroll and read back below by
                    // getScrollPosition.
                    saveScrollPosition(layoutManager.findLastCompletelyVisibleItemPosition());
                }
            }
        });

        // Posting delays these steps until after layout, and they run in the order posted: first
        // the playing lesson is marked (full mode only), then the saved scroll position is
        // restored.
        if (!hideHeader) {
            recyclerView.post(() -> scrollToLesson(initialPosition));
        }
        recyclerView.post(() -> recyclerView.smoothScrollToPosition(getScrollPosition()));
    }

    private void bindViews(View contentView) {
        backButton = contentView.findViewById(R.id.btn_multimedia_playlist_back);
        titleText = contentView.findViewById(R.id.tv_multimedia_playlist_title);
        recyclerView = contentView.findViewById(R.id.rv_multimedia_playlist);
        headerLayout = contentView.findViewById(R.id.rl_multimedia_playlist_header);
    }

    /**
     * Delegates the change to PlayerUtils.updateDownloadState for the current course.
     */
    private void updateLessonStatus(int lessonNo, int status) {
        PlayerUtils.updateDownloadState(lessonNo, status, course, this);
    }

    /**
     * Delegates the change to PlayerUtils.updateDownloadProgress with the current book and course.
     */
    private void updateLessonProgress(int lessonNo, int progress) {
        PlayerUtils.updateDownloadProgress(lessonNo, progress, bookItem, course, this);
    }

    /**
     * Saved values take precedence over the arguments, since scrollToLesson may have changed
     * initialPosition after creation.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hideHeader = savedInstanceState.getBoolean("KEY_1");
            initialPosition = savedInstanceState.getInt("KEY_2", -1);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multimedia_playlist, container, false);

        restoreState(savedInstanceState);
        bindViews(rootView);
        setupViews();

        // Registration follows the view's lifetime, which matches the unregistering in
        // onDestroyView.
        if (hideHeader) {
            registerReceiver();
            EventBus.getDefault().register(this);
        }

        // Consumes every touch so that it does not reach views beneath the playlist.
        rootView.setOnTouchListener((v, event) -> true);

        return rootView;
    }

    /**
     * Returns the adapter's own list, not a copy, so it needs the view to be created.
     */
    public ArrayList<MediaLayoutInfo> getLessonList() {
        return adapter.items;
    }

    public void setPlaylistListener(PlaylistListener playlistListener) {
        this.listener = playlistListener;
    }

    @Override
    protected void onContextAttached(Context context) {
        this.context = context;
    }

    /**
     * Null arguments leave the stored fields unchanged, but the adapter receives the arguments
     * exactly as passed.
     */
    public void refresh(BookItem bookItem, DownloadQueue course) {
        if (bookItem != null) this.bookItem = bookItem;
        if (course != null) this.course = course;
        if (adapter != null) {
            adapter.setData(bookItem, course);
        }
    }

    /**
     * Arguments are read here, before onCreateView needs them. Retaining the instance keeps course
     * and bookItem across configuration changes without the static map.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreArgs();
        handler = new Handler();
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_1", hideHeader);
        outState.putInt("KEY_2", initialPosition);
    }

    /**
     * Treats the last visible row as the current one. For example, last visible 4 with 10 items
     * scrolls to 5, while at the final row nothing happens.
     */
    @Override
    public void scrollToNext() {
        int nowPlaying = layoutManager.findLastVisibleItemPosition();
        if (adapter.items.size() > nowPlaying + 1) {
            recyclerView.smoothScrollToPosition(nowPlaying + 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_multimedia_playlist_back) {
            if (listener != null) {
                listener.onPlaylistBack();
            }
        }
    }

    /**
     * Takes an adapter position, not a lesson index.
     */
    public void notifyLessonChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Converts the lesson index to an adapter position. If the lesson is found, it marks that row
     * as playing and remembers the index for saved state; the shown code does not scroll the list
     * here.
     */
    public void scrollToLesson(int lessonIndex) {
        if (course != null) {
            int position = PlaylistUtils.indexOfLesson(course.lessons, lessonIndex);
            if (position != -1) {
                adapter.setPlayingPosition(position);
                initialPosition = lessonIndex;
            }
        }
    }

    /**
     * Removing the entry keeps the static map from holding this course and book after the fragment
     * is gone.
     */
    @Override
    public void onDestroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
        if (pendingPlaylists != null) pendingPlaylists.remove(argsKey);
        super.onDestroy();
    }

    /**
     * Uses the same condition as the registration in onCreateView.
     */
    @Override
    public void onDestroyView() {
        if (hideHeader) {
            BroadcastHelper.unregisterReceiver(receiver);
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Clears the context that onContextAttached stored.
     */
    @Override
    public void onDetach() {
        context = null;
        super.onDetach();
    }
}
