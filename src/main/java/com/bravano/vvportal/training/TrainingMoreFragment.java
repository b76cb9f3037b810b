package com.bravano.vvportal.training;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dialog.FragmentNavigator;
import com.bravano.vvportal.fragment.ScreenFragment;
import com.bravano.vvportal.training.datasource.TrainingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 培训列表：当前机构的培训，点开详情
 */
public class TrainingMoreFragment extends ScreenFragment {

    public static TrainingMoreFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        TrainingMoreFragment fragment = new TrainingMoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getArguments().getString("KEY_TITLE");
    }

    @Override
    protected void bindContent(View root) {
        rvItems.setLayoutManager(new LinearLayoutManager(requireContext()));
        BaseApplication.instance.getTrainingData().observe(getViewLifecycleOwner(), this::showTrainings);
    }

    private void showTrainings(List<TrainingBean> trainings) {
        TrainingMoreAdapter adapter = new TrainingMoreAdapter(trainings == null ? new ArrayList<>() : new ArrayList<>(trainings));
        adapter.setOnItemClickListener((a, view, position) ->
                FragmentNavigator.showTrainingDetail(getParentFragmentManager(), adapter.getData().get(position), getContainerId()));
        rvItems.setAdapter(adapter);
    }
}
