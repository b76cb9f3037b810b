package com.bravano.vvportal.bookset;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.vvportal.customview.RoundRectProgressBar;

/**
 * WebView 的通用设置、加载进度与回收
 */
public class WebViewUtils {

    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    // 整页网页：脚本、本地存储，按屏宽缩放
    @SuppressLint("SetJavaScriptEnabled")
    public static WebSettings configureSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        return settings;
    }

    // 网页里的第三方登录要写 cookie
    public static void configureWebView(WebView webView) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setVerticalScrollBarEnabled(false);
    }

    // 加载进度：加载完隐藏进度条
    public static void updateProgress(int progress, RoundRectProgressBar bar) {
        bar.setProgress(progress);
        bar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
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
