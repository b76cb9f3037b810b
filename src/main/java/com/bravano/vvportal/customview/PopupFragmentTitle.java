package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.syvevik.awBs2e4.R;

/**
 * 弹出页（个人资料、我的班级、购买记录）的标题栏：返回键与标题，标题可在布局里用 android:text 给出
 */
public class PopupFragmentTitle extends FrameLayout {
    private final TextView titleText;
    private final View returnView;

    public interface PTFReturnCallback {
        void onReturn();
    }

    public PopupFragmentTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_popup_fragment_title, this);
        titleText = findViewById(R.id.tv_pft_title);
        returnView = findViewById(R.id.iv_pft_return);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleText.setText(a.getText(0));
        a.recycle();
    }

    public void setPTFReturnCallback(PTFReturnCallback callback) {
        returnView.setOnClickListener(v -> callback.onReturn());
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * 微书房里是白底黑字；其他页面用宿主给的主题色（0 时保持布局里的颜色）
     */
    public void setStyle(boolean isMicroLib, int color) {
        if (isMicroLib) {
            setBackgroundColor(Color.WHITE);
            titleText.setTextColor(Color.BLACK);
        } else if (color != 0) {
            setBackgroundColor(color);
        }
    }
}
