package com.bravano.vvportal.training;

import android.os.Bundle;
import android.view.View;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.fragment.ScreenFragment;
import com.bravano.vvportal.training.datasource.TrainingBean;

/**
 * 培训详情：名称、班级与起止日期
 */
public class TrainingDetailFragment extends ScreenFragment {

    public static TrainingDetailFragment newInstance(TrainingBean trainingBean) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_TRAINING", trainingBean);
        TrainingDetailFragment fragment = new TrainingDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TrainingBean training() {
        return (TrainingBean) getArguments().getSerializable("KEY_TRAINING");
    }

    @Override
    protected String getTitle() {
        return training().getTrainingName();
    }

    @Override
    protected void bindContent(View root) {
        TrainingBean training = training();
        tvInfo.setText(getString(R.string.training_info, training.getGroupName() == null ? "" : training.getGroupName(), training.getDateStr()));
    }
}
