package com.bravano.vvportal.dialog;

/**
 * 搜索关键字：* 与 ? 是通配符，其余正则特殊字符按字面匹配
 */
public class SearchTextUtil {

    public static String escapeRegex(String text) {
        return text.replaceAll("([\\\\.+^$|()\\[\\]{}])", "\\\\$1");
    }
}
