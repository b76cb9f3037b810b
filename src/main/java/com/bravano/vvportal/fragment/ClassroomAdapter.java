package com.bravano.vvportal.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.model.GradeInfo;

import java.util.List;

/**
 * 我的班级列表：每个班级一行
 */
public class ClassroomAdapter extends RecyclerView.Adapter<ClassroomHolder> {
    private final List<GradeInfo> data;

    public ClassroomAdapter(List<GradeInfo> data) {
        this.data = data;
    }

    public List<GradeInfo> getData() {
        return data;
    }

    @Override
    public ClassroomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassroomHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classroom, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassroomHolder holder, int position) {
        holder.bindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
