package com.bravano.vvportal.viewer.fullscreen;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.reader.page.state.ReaderPageState;

/**
 * 页面上一个链接的视图：按页面位置摆放，随翻页、播放、缩放变化
 */
public abstract class BaseLinkView extends RelativeLayout {
    public LinkItem linkItem;

    public BaseLinkView(Context context) {
        super(context);
    }

    public abstract void bindLink(LinkItem linkItem, BookActivity activity, ReaderPageState pageInfo, boolean rightPage);

    public abstract void layoutForPage();

    public abstract boolean isTouchInside(float x, float y);

    public abstract void updateSelectStatus(boolean pointHit);

    public abstract void onPageShown();

    public abstract void onPlaybackChanged(int activePosition, int activeLinkId);

    public abstract void onVideoSeek(int videoPos, int linkId, boolean save);

    public abstract void refreshQuestionState();

    public abstract void setDraggingStatus(boolean dragging);

    public abstract void resumeState();

    public abstract void resetState();

    public abstract void pauseVideo();

    public abstract void resumeEmbedVideo();

    public abstract void stopVideo();

    public abstract void releaseVideo();

    public abstract void detach();
}
