package com.bravano.vvportal.viewer.questionbank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 页面上的填空题：边框表示状态（未答灰色、答对绿色、答错红色，选中时加粗），答对后显示答案
 */
public class QuestionBlank extends TextView {
    private final GradientDrawable frame = new GradientDrawable();
    private int stateColor = Color.GRAY;
    private boolean selected;

    public QuestionBlank(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(frame);
    }

    // config 为题目框的底色（#RRGGBB，可空）
    public void init(String config, int width, int height, float top, float left, String blankData) {
        frame.setColor(config == null || config.isEmpty() ? Color.TRANSPARENT : Color.parseColor(config));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.6f);
        drawFrame();
    }

    public void updateState(Boolean correct, String blankData) {
        stateColor = correct == null ? Color.GRAY : correct ? Color.GREEN : Color.RED;
        setText(Boolean.TRUE.equals(correct) ? blankData : "");
        drawFrame();
    }

    public void updateScale(float scale, float oldLeft, float oldTop, int width, int height) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, height * scale * 0.6f);
    }

    public void setSelectStatus(boolean selected) {
        this.selected = selected;
        drawFrame();
    }

    private void drawFrame() {
        frame.setStroke(selected ? 4 : 2, stateColor);
    }
}
