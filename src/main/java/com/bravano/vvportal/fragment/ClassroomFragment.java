/*
 * Shows the user's classroom list in a pull-to-refresh RecyclerView, with an error view when
 * nothing can be shown. The request runs on an IO thread, where the response is parsed and stored
 * records may be updated. The result is then posted as a ClassroomDataEvent, which the fragment
 * itself receives on the main thread to either fill the list or show the error. A HighlightEvent
 * recomputes each course's progress on an IO thread and then redraws the list. EventBus
 * registration and the disposable set both last from onCreateView to onDestroyView.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.syvevik.awBs2e4.R;

import com.blankj.utilcode.util.CollectionUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.course.event.HighlightEvent;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.event.ClassroomCloseEvent;
import com.bravano.vvportal.event.ClassroomDataEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.GradeBookItem;
import com.bravano.vvportal.model.GradeInfo;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;
import com.bravano.vvportal.record.RecordHelper;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class ClassroomFragment extends BaseFragment {
    /**
     * Set in onAttachToContext; used as the layout manager's context and to show the no-network
     * message.
     */
    private BaseActivity activity;
    @BindView(R.id.pft_classroom)
    PopupFragmentTitle pft;
    @BindView(R.id.rv_classroom)
    RecyclerView rv;
    @BindView(R.id.tv_classroom_err)
    View tvErr;
    @BindView(R.id.srl_classroom)
    SmartRefreshLayout srl;
    /**
     * Null until the first non-empty result arrives, and replaced by a new adapter on every
     * successful load.
     */
    private ClassroomAdapter adapter;
    /**
     * Created in onCreateView and cleared in onDestroyView, so a request or progress job still
     * running when the view goes away is disposed.
     */
    private CompositeDisposable disposables;
    private Unbinder unbinder;

    /**
     * Also ends any running refresh animation, so a failed pull-to-refresh does not keep its
     * indicator.
     */
    private void showError() {
        srl.finishRefresh();
        tvErr.setVisibility(View.VISIBLE);
        rv.setVisibility(View.GONE);
    }

    public static ClassroomFragment newInstance() {
        Bundle args = new Bundle();
        ClassroomFragment fragment = new ClassroomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_classroom, container, false);
        unbinder = ButterKnife.bind(this, v);
        disposables = new CompositeDisposable();
        // swallow touches so they do not reach the views underneath
        v.setOnTouchListener((v1, event) -> true);
        initViews();
        // Registered before loadData so the event posted from the IO thread has a receiver.
        EventBus.getDefault().register(this);
        // false means the records are checked only when the server's flag asks for it;
        // pull-to-refresh passes true.
        loadData(false);
        return v;
    }

    private void initViews() {
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new ClassroomCloseEvent()));
        srl.setEnableLoadMore(false);
        srl.setOnRefreshListener(refreshLayout -> loadData(true));
    }

    private void showList(List<GradeInfo> data) {
        srl.finishRefresh();
        tvErr.setVisibility(View.GONE);
        rv.setVisibility(View.VISIBLE);
        // A new adapter is built for each result, so onHighlight always works on the items
        // currently shown.
        adapter = new ClassroomAdapter(data);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
    }

    /**
     * needCheck forces the record check even when the server's flag is false. Parsing and record
     * updates happen on the IO thread; only the event reaches the main thread.
     */
    private void loadData(boolean needCheck) {
        if (ApiRequests.isNetworkAvailable()) {
            try {
                Disposable subscription = ApiRequests.requestClassroomList()
                        .subscribeOn(Schedulers.io())
                        .subscribe(s -> {
                            try {
                                Pair<List<GradeInfo>, Boolean> pair = ApiResponseParser.parseClassroomList(s);
                                if (pair != null) {
                                    List<GradeInfo> data = pair.first;
                                    // Short-circuits: on a first load (needCheck false) with the
                                    // flag false, checkRecordState is not called at all. Records
                                    // are rewritten only when it returns 1.
                                    if ((pair.second || needCheck) && RecordHelper.checkRecordState(data) == 1)
                                        RecordHelper.updateRecords(data);
                                    EventBus.getDefault().post(new ClassroomDataEvent(data));
                                }
                            } catch (JSONException e) {
                                // A response that fails to parse is handled like a failed request:
                                // the null list makes the subscriber show the error view.
                                ErrorLogger.log(e);
                                EventBus.getDefault().post(new ClassroomDataEvent(null));
                            }
                        }, throwable -> {
                            ErrorLogger.log(throwable);
                            // 出错也交给界面线程显示
                            EventBus.getDefault().post(new ClassroomDataEvent(null));
                        });
                // Kept so onDestroyView can dispose it.
                disposables.add(subscription);
            } catch (Exception e) {
                // A failure while building the request happens on the calling thread, so the error
                // view is shown directly rather than through an event.
                ErrorLogger.log(e);
                showError();
            }
        } else {
            // No request is made offline; the refresh indicator stops and the current list or
            // error view is left as it was.
            activity.showNetworkError();
            srl.finishRefresh();
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        // Casts the host to BaseActivity; a host of any other type fails here with
        // ClassCastException.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassroomDataEvent(ClassroomDataEvent event) {
        // Both null (a failed load) and an empty list show the error view.
        if (event.data == null || event.data.isEmpty()) {
            showError();
        } else {
            showList(event.data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHighlight(HighlightEvent event) {
        // Progress lookups run on an IO thread and write into the adapter's own items; only
        // notifyDataSetChanged runs on the main thread.
        disposables.add(Completable.create(e -> {
            if (adapter != null) {
                List<GradeInfo> data = adapter.getData();
                if (CollectionUtils.isNotEmpty(data)) {
                    for (GradeInfo gradeInfo : data) {
                        if (CollectionUtils.isNotEmpty(gradeInfo.books)) {
                            for (GradeBookItem course : gradeInfo.books) {
                                course.progress = RecordHelper.getProgress(course.bookId, course.companyId);
                            }
                        }
                    }
                }
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }, ErrorLogger::log));
    }

    @Override
    public void onDestroyView() {
        // Events are unregistered and pending work is disposed before the view fields are nulled,
        // so later events and callbacks no longer reach released views.
        EventBus.getDefault().unregister(this);
        disposables.clear();
        unbinder.unbind();
        super.onDestroyView();
    }
}
