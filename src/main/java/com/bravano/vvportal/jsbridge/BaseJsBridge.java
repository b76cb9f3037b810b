package com.bravano.vvportal.jsbridge;

/**
 * 网页 JS 接口的基类：页面各自用带 @JavascriptInterface 的子类注入给 WebView
 */
public class BaseJsBridge {
}
