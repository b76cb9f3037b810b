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

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.course.event.HighlightEvent;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.dialog.ListUtils;
import com.bravano.vvportal.event.ClassroomCloseEvent;
import com.bravano.vvportal.event.ClassroomDataEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.GradeBookItem;
import com.bravano.vvportal.model.GradeInfo;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.parser.ApiResponseParser;
import com.bravano.vvportal.record.RecordHelper;

import f.a.y.a_2;
import f.a.y.b_2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class ClassroomFragment extends BaseFragment {
    private BaseActivity activity;
    @BindView(R.id.pft_classroom)
    PopupFragmentTitle pft;
    @BindView(R.id.rv_classroom)
    RecyclerView rv;
    @BindView(R.id.tv_classroom_err)
    View tvErr;
    @BindView(R.id.srl_classroom)
    SmartRefreshLayout srl;
    private ClassroomAdapter adapter;
    private a_2 disposables;
    private Unbinder unbinder;

    private void showError() {
        srl.c();
        tvErr.setVisibility(View.VISIBLE);
        rv.setVisibility(View.GONE);
    }

    public static ClassroomFragment newInstance() {
        Bundle args = new Bundle();
        ClassroomFragment fragment = new ClassroomFragment();
        fragment.m(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_classroom, container, false);
        unbinder = ButterKnife.bind(this, v);
        disposables = new a_2();
        // swallow touches so they do not reach the views underneath
        v.setOnTouchListener((v1, event) -> true);
        initViews();
        EventBus.d().b(this);
        loadData(false);
        return v;
    }

    private void initViews() {
        pft.setPTFReturnCallback(() -> EventBus.d().a(new ClassroomCloseEvent()));
        srl.f(false);
        srl.a((com.scwang.smart.refresh.layout.c.g_2) refreshLayout -> loadData(true));
    }

    private void showList(List<GradeInfo> data) {
        srl.c();
        tvErr.setVisibility(View.GONE);
        rv.setVisibility(View.VISIBLE);
        adapter = new ClassroomAdapter(data);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
    }

    private void loadData(boolean needCheck) {
        if (ApiRequests.isNetworkAvailable()) {
            try {
                b_2 subscription = ApiRequests.requestClassroomList()
                        .b(f.a.e0.a_2.b())
                        .a(s -> {
                            try {
                                Pair<List<GradeInfo>, Boolean> pair = ApiResponseParser.parseClassroomList(s);
                                if (pair != null) {
                                    List<GradeInfo> data = pair.first;
                                    if ((pair.second || needCheck) && RecordHelper.checkRecordState(data) == 1)
                                        RecordHelper.updateRecords(data);
                                    EventBus.d().a(new ClassroomDataEvent(data));
                                }
                            } catch (JSONException e) {
                                ErrorLogger.log(e);
                            }
                        }, throwable -> {
                            ErrorLogger.log(throwable);
                            showError();
                        });
                disposables.b(subscription);
            } catch (Exception e) {
                ErrorLogger.log(e);
                showError();
            }
        } else {
            activity.showNetworkError();
            srl.c();
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        activity = (BaseActivity) x0();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassroomDataEvent(ClassroomDataEvent event) {
        if (event.data == null || event.data.isEmpty()) {
            showError();
        } else {
            showList(event.data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHighlight(HighlightEvent event) {
        disposables.b(f.a.b_2.a(e -> {
            if (adapter != null) {
                List<GradeInfo> data = adapter.getData();
                if (ListUtils.isNotEmpty(data)) {
                    for (GradeInfo gradeInfo : data) {
                        if (ListUtils.isNotEmpty(gradeInfo.courses)) {
                            for (GradeBookItem course : gradeInfo.courses) {
                                course.progress = RecordHelper.getProgress(course.id, course.companyId);
                            }
                        }
                    }
                }
            }
            e.onComplete();
        }).b(f.a.e0.a_2.b()).a(f.a.x.b.a_2.a()).a(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }, ErrorLogger::log));
    }

    @Override
    public void r1() {
        EventBus.d().c(this);
        unbinder.unbind();
        super.r1();
    }
}
