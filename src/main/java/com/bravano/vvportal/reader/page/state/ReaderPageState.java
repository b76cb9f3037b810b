package com.bravano.vvportal.reader.page.state;

import com.bravano.vvportal.reader.ReaderPage;

import java.util.HashMap;

/**
 * 页面的显示状态：页面左上角、缩放，以及填空题的作答结果（按链接序号）
 */
public class ReaderPageState extends ReaderPage {
    public float pageLeft;
    public float pageTop;
    public float scale = 1f;
    public boolean fixedScale;
    public boolean clickLocked;
    public String blankConfig;
    public HashMap<Integer, Boolean> blankStates = new HashMap<>();
}
