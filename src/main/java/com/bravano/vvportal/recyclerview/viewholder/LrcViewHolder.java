package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.multimedia.lrc.LrcLine;

/**
 * 歌词列表的一行
 */
public class LrcViewHolder extends RecyclerView.ViewHolder {

    public interface LrcItemListener {
        void onItemClick(int position);
    }

    private final TextView lineText;

    public LrcViewHolder(@NonNull View itemView, LrcItemListener listener) {
        super(itemView);
        lineText = itemView.findViewById(R.id.tv_lrc_line);
        itemView.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));
    }

    public void bind(LrcLine line, int position, boolean showNumbered) {
        lineText.setText(showNumbered ? (position + 1) + ". " + line.text : line.text);
        lineText.setSelected(line.selected);
    }
}
