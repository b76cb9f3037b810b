package com.bravano.vvportal.dialog;

import android.text.Html;

/**
 * 服务器下发的标题：去掉 HTML 转义与首尾空白
 */
public class TextFormatter {

    public static String format(String text) {
        return Html.fromHtml(text).toString().trim();
    }
}
