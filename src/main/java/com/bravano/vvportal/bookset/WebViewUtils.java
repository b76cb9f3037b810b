package com.bravano.vvportal.bookset;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView 的通用设置与回收
 */
public class WebViewUtils {

    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    // 页面需要登录态：允许该地址写入 cookie
    public static void prepareUrl(String url) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public static void loadUrl(WebView webView, String url) {
        if (webView != null) webView.loadUrl(url);
    }

    public static void pauseWebView(WebView webView) {
        if (webView != null) webView.onPause();
    }

    public static void resumeWebView(WebView webView) {
        if (webView != null) webView.onResume();
    }

    public static void destroyWebView(WebView webView) {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }
}
