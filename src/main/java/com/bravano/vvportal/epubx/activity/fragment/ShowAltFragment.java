package com.bravano.vvportal.epubx.activity.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseFragment;

/**
 * 弹出的说明文字：圆角框放在链接下方（above 为 true 时在上方），点框外（cancelOutside）或点框（dismissOnTap）时关闭
 */
public class ShowAltFragment extends BaseFragment {

    public static Bundle buildArgs(String text, int top, int left, float width, float height, int textSizeSp, float cornerDp, boolean above, boolean dismissOnTap) {
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putInt("top", top);
        args.putInt("left", left);
        args.putFloat("width", width);
        args.putFloat("height", height);
        args.putInt("textSize", textSizeSp);
        args.putFloat("corner", cornerDp);
        args.putBoolean("above", above);
        args.putBoolean("dismissOnTap", dismissOnTap);
        return args;
    }

    public static ShowAltFragment newInstance(Bundle args, boolean cancelOutside) {
        ShowAltFragment fragment = new ShowAltFragment();
        args.putBoolean("cancelOutside", cancelOutside);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View root = inflater.inflate(R.layout.epubx_fragment_show_alt, container, false);
        TextView textView = root.findViewById(R.id.tv_show_alt);
        textView.setText(args.getString("text"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, args.getInt("textSize"));

        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.WHITE);
        box.setStroke(1, Color.GRAY);
        box.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, args.getFloat("corner"), getResources().getDisplayMetrics()));
        textView.setBackground(box);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
        lp.leftMargin = args.getInt("left");
        if (args.getBoolean("above")) {
            textView.measure(View.MeasureSpec.makeMeasureSpec((int) args.getFloat("width"), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
            lp.topMargin = Math.max(0, args.getInt("top") - textView.getMeasuredHeight());
        } else {
            lp.topMargin = args.getInt("top") + (int) args.getFloat("height");
        }

        if (args.getBoolean("cancelOutside")) root.setOnClickListener(v -> close());
        if (args.getBoolean("dismissOnTap")) textView.setOnClickListener(v -> close());
        return root;
    }

    private void close() {
        getParentFragmentManager().popBackStack();
    }
}
