package com.bravano.vvportal.epubx.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.viewer.event.NoteDeleteEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 笔记对话框：确认后发出 NoteDeleteEvent，由笔记菜单删除该笔记并关闭本对话框
 */
public class NoteDialogueFragment extends BaseDialogFragment {

    public static NoteDialogueFragment newInstance(int chapterId, String noteId, int position) {
        Bundle args = new Bundle();
        args.putInt("chapterId", chapterId);
        args.putString("noteId", noteId);
        args.putInt("position", position);
        NoteDialogueFragment fragment = new NoteDialogueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        NoteDeleteEvent event = new NoteDeleteEvent(args.getInt("chapterId"), args.getString("noteId"), args.getInt("position"));
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.epub_note_delete_message)
                .setPositiveButton(R.string.epub_note_delete, (dialog, which) -> EventBus.getDefault().post(event))
                .setNegativeButton(R.string.epub_cancel, null)
                .create();
    }
}
