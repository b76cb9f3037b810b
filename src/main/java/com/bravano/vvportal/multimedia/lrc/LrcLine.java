package com.bravano.vvportal.multimedia.lrc;

/**
 * 一行歌词（字幕）：开始时间（毫秒）和文字
 */
public class LrcLine {
    public final int time;
    public final String text;
    public boolean selected;

    public LrcLine(int time, String text) {
        this.time = time;
        this.text = text;
    }
}
