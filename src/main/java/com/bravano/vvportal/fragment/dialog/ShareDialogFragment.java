package com.bravano.vvportal.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;

/**
 * 分享：标题、说明与分享链接（服务器下发的分享地址 + 商品 id）；没有分享地址时不能分享
 */
public class ShareDialogFragment extends DialogFragment {

    public static boolean canShare(boolean isPublish, int type, int contentId, int pageIdx, String pageName, int totalPage, int itemID, String iconUrl) {
        return !TextUtils.isEmpty(BaseApplication.instance.appConfig.shareUrl) && pageIdx > 0;
    }

    public static ShareDialogFragment newInstance(boolean isPublish, int type, int contentId, int pageIdx, String pageName, int totalPage, int itemID,
                                                  String title, String description, String iconUrl, int buyFrom, long productID, int freq, String uuid,
                                                  int isFullDownload) {
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putString("KEY_LINK", BaseApplication.instance.appConfig.shareUrl + "?type=" + totalPage + "&id=" + pageIdx);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_share, container, false);
        ((TextView) root.findViewById(R.id.tv_share_title)).setText(getArguments().getString("KEY_TITLE"));
        ((TextView) root.findViewById(R.id.tv_share_link)).setText(getArguments().getString("KEY_LINK"));
        return root;
    }
}
