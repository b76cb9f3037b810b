package com.bravano.vvportal.multimedia.lrc;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一个课时的歌词（字幕），由 lrc 文本解析而来
 */
public class LrcData {
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    public final int bookId;
    public final int mediaId;
    public final ArrayList<LrcLine> lines = new ArrayList<>();
    // 没有时间标签的歌词按行编号显示
    public boolean showNumbered;

    public LrcData(int bookId, int mediaId) {
        this.bookId = bookId;
        this.mediaId = mediaId;
    }

    /**
     * 解析 lrc 文本："[mm:ss.xx]文字"，一行可带多个时间标签；[ti:..] 之类的信息行跳过
     */
    public static LrcData parse(int bookId, int mediaId, String text) {
        LrcData data = new LrcData(bookId, mediaId);
        ArrayList<LrcLine> plain = new ArrayList<>();
        for (String row : text.split("\\r?\\n")) {
            Matcher m = TIME_TAG.matcher(row);
            ArrayList<Integer> times = new ArrayList<>();
            int end = 0;
            while (m.find() && m.start() == end) {
                String frac = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
                times.add(Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000 + Integer.parseInt(frac));
                end = m.end();
            }
            String words = row.substring(end).trim();
            if (!times.isEmpty()) {
                for (int t : times) data.lines.add(new LrcLine(t, words));
            } else if (!words.isEmpty() && !row.startsWith("[")) {
                plain.add(new LrcLine(0, words));
            }
        }
        if (data.lines.isEmpty()) {
            data.lines.addAll(plain);
            data.showNumbered = true;
        }
        data.lines.sort((a, b) -> a.time - b.time);
        return data;
    }

    /**
     * 播放到 position 毫秒时应高亮的行，还没到第一行时为 -1
     */
    public int indexAt(int position) {
        int index = -1;
        for (int i = 0; i < lines.size() && lines.get(i).time <= position; i++) {
            index = i;
        }
        return showNumbered ? -1 : index;
    }
}
