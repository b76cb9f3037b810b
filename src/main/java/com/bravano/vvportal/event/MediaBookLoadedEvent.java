package com.bravano.vvportal.event;

import com.bravano.vvportal.model.BookDetailModel;
import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;

/**
 * 音视频课程详情已取回，layoutInfo 为要打开的课时
 */
public class MediaBookLoadedEvent {
    public BookDetailModel model;
    public MediaLayoutInfo layoutInfo;

    public MediaBookLoadedEvent(BookDetailModel model, MediaLayoutInfo layoutInfo) {
        this.model = model;
        this.layoutInfo = layoutInfo;
    }
}
