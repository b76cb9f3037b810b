package com.bravano.vvportal.fragment;

import android.view.View;

import cn.syvevik.awBs2e4.R;

/**
 * 问答
 */
public class QuestionFragment extends ScreenFragment {
    private QuestionListener questionListener;

    // 问答页的宿主
    public interface QuestionListener {
    }

    public static QuestionFragment newInstance() {
        return new QuestionFragment();
    }

    public void setCallback(QuestionListener questionListener) {
        this.questionListener = questionListener;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.question_answer);
    }

    @Override
    protected void bindContent(View root) {
    }
}
