package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.listener.FragmentListener;

import java.util.List;

/**
 * 书城二级页面的基类：标题栏（返回交给 FragmentListener，没有时退回上一页）、一段说明文字、一个列表
 */
public abstract class ScreenFragment extends BaseFragment {
    protected FragmentListener fragmentListener;
    protected TextView tvInfo;
    protected ListView lvItems;
    protected RecyclerView rvItems;

    public void setListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    protected abstract String getTitle();

    protected abstract void bindContent(View root);

    protected int getLayoutId() {
        return R.layout.fragment_screen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        ((TextView) root.findViewById(R.id.tv_screen_title)).setText(getTitle());
        root.findViewById(R.id.btn_screen_back).setOnClickListener(v -> {
            if (fragmentListener != null) {
                fragmentListener.onReturn();
            } else {
                getParentFragmentManager().popBackStack();
            }
        });
        tvInfo = root.findViewById(R.id.tv_screen_info);
        lvItems = root.findViewById(R.id.lv_screen);
        rvItems = root.findViewById(R.id.rv_screen);
        // 防止点击穿透到下面的页面
        root.setOnClickListener(v -> {
        });
        bindContent(root);
        return root;
    }

    protected void setItems(List<String> items) {
        lvItems.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, items));
    }

    // 本页所在的容器，从本页再打开的页面放在同一容器
    protected int getContainerId() {
        return ((View) requireView().getParent()).getId();
    }
}
