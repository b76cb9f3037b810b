package com.bravano.vvportal.reader;

import com.bravano.vvportal.viewer.book.data.MenuData;

/**
 * 阅读页：在书的状态之上加工具栏状态和预览（未登录、未购买）模式
 */
public class ReaderPage extends MenuData {
    public boolean toolbarVisible;
    public boolean toolbarLocked;
    public boolean previewMode;
}
