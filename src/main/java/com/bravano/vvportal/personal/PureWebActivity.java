/*
 * Hosts a full-screen WebView that loads a URL passed in the launching Intent. Through a script
 * bridge, the page can close the screen. When the screen was opened with the study-point tag, the
 * page can also switch the main page or request login through EventBus events. A page file picker
 * is routed to a storage permission request and then to a single-image gallery picker, and the
 * chosen image goes to whichever WebView callback is pending. The two callback fields are shared
 * by the chrome client, the permission handlers and onActivityResult; the denied, cancelled and
 * empty-result paths answer them with null. The WebView is created in code and destroyed in
 * onDestroy.
 */
package com.bravano.vvportal.personal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.image.PictureImageEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.AppInitializer;
import com.bravano.vvportal.bookset.WebViewUtils;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.jsbridge.BaseJsBridge;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PureWebActivity extends BaseActivity {

    /**
     * Built in code rather than from the layout, and set to null once destroyed so the release
     * step runs only once.
     */
    private WebView webView;
    @BindView(R.id.container_webview_pure)
    ViewGroup container;
    @BindView(R.id.rrpb_pure_web)
    RoundRectProgressBar rrpb;

    /**
     * Both values are read once from the Intent extras that start writes.
     */
    private String dataUrl;
    private String tag;

    /**
     * Pending chooser callbacks: the array form comes from onShowFileChooser and the single-Uri
     * form from openFileChooser; onActivityResult answers the array form first.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    private ValueCallback<Uri> uploadCallback;

    /**
     * True only for the FRAG_STUDY_POINT tag; it gates the two bridge methods that finish the
     * screen and post a navigation event.
     */
    private boolean fromMainPage;

    /**
     * Launch entry point; the extra keys must match those read in onCreate, and tag must be
     * non-null because onCreate calls equals on it.
     */
    public static void start(Context context, String dataUrl, String tag) {
        Intent i = new Intent(context, PureWebActivity.class);
        i.putExtra("KEY_DATA", dataUrl);
        i.putExtra("KEY_TAG", tag);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pure_web);
        ButterKnife.bind(this);

        Intent i = getIntent();
        dataUrl = i.getStringExtra("KEY_DATA");
        tag = i.getStringExtra("KEY_TAG");

        // Study-point launches also call fetchAppInfo with null arguments; the other two listed
        // tags change nothing here.
        if (tag.equals("FRAG_STUDY_POINT")) {
            fromMainPage = true;
            AppInitializer.fetchAppInfo(null, null);
        } else if (tag.equals("FRAG_STUDY_REPORT")) {
        } else if (tag.equals("FRAG_FEEDBACK")) {
        }


        setupWebView();

        // Loading is posted to the UI thread's queue, so it runs after onCreate returns rather
        // than inside it.
        webView.post(() -> loadPage());
    }

    private void setupWebView() {
        // Built with the application context, not with this activity.
        webView = new WebView(BaseApplication.instance);
        // -1 is MATCH_PARENT, so the WebView fills the container in both directions.
        container.addView(webView, -1, -1);
        // The file-access settings below come after this call, so they take precedence over
        // anything it sets.
        WebSettings webSettings = WebViewUtils.configureSettings(webView);

        // 网页不能读本机文件，也不能从文件页跨域
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        WebViewUtils.configureWebView(webView);
        // Exposed to page scripts as CourseWebInterface; only methods marked @JavascriptInterface
        // are callable, and the WebView invokes them on a background thread rather than the main
        // thread.
        webView.addJavascriptInterface(
                new BaseJsBridge() {
                    @JavascriptInterface
                    public void closeWebPage() {
                        finish();
                    }

                    @JavascriptInterface
                    public void onSwitchMainPage() {
                        // Launches with other tags ignore this call; finish only schedules
                        // teardown, so the event is still posted afterwards.
                        if (fromMainPage) {
                            finish();
                            EventBus.getDefault().post(new SwitchMainPageEvent());
                        }
                    }

                    @JavascriptInterface
                    public void onWebPageLogin() {
                        if (fromMainPage) {
                            finish();
                            EventBus.getDefault().post(new WebPageLoginEvent());
                        }
                    }
                }
                , "CourseWebInterface");

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every navigation inside this WebView instead of handing
                // links to another app.
                return false;
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Forwards the 0 to 100 load progress to the progress bar helper.
                WebViewUtils.updateProgress(newProgress, rrpb);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits this activity to invoking the callback later, with a
                // result or with null; the page's chooser stays pending until that happens.
                filePathCallbacks = filePathCallback;
                requestStoragePermission();
                return true;
            }

            // This is not an override of WebChromeClient; it stores the single-Uri callback and
            // starts the same permission flow.
            public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
                uploadCallback = uploadMsgs;
                requestStoragePermission();
            }
        });
    }

    private void loadPage() {
        webView.loadUrl(dataUrl);
        webView.requestFocus();
    }

    private void requestStoragePermission() {
        try {
            // Both storage permissions are requested together. A grant opens the gallery. A denial
            // shows a toast and answers the pending callbacks with null, so the page is not left
            // waiting.
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .rationale((context, permissions, executor) -> showPermissionRationale(R.string.sd_request, context, permissions, executor))
                    .onGranted(permissions -> openGallery())
                    .onDenied(permissions -> {
                        showToast(R.string.sd_deny);
                        clearFileCallbacks();
                    })
                    .start();
        } catch (Exception e) {
            // Exceptions from the permission library are only logged here.
            e.printStackTrace();
        }
    }

    private void openGallery() {
        // Allows a single image only, with no camera, crop or preview; the result arrives in
        // onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(new PictureImageEngine())
                .maxSelectNum(1)// 最大图片选择数量
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(false)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪
                .previewImage(false)// 是否可预览图片
                .forResult(PictureConfig.CHOOSE_REQUEST);
        // Set on the application right after the picker is launched.
        BaseApplication.instance.isPickingFile = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outer switch is on the result code; any code other than OK or CANCELED has no
        // effect.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    //打开相册
                    case PictureConfig.CHOOSE_REQUEST:
                        Uri singleUri = null;
                        List<LocalMedia> photos = PictureSelector.obtainMultipleResult(data);
                        if (!photos.isEmpty()) {
                            singleUri = Uri.fromFile(new File(photos.get(0).getPath()));
                        }

                        if (singleUri != null) {
                            // The array callback takes precedence; uploadCallback is used only
                            // when no array callback is pending.
                            if (filePathCallbacks != null) {
                                filePathCallbacks.onReceiveValue(new Uri[]{singleUri});
                            } else if (uploadCallback != null) {
                                uploadCallback.onReceiveValue(singleUri);
                            }
                        } else {
                            // An empty selection is handled the same way as a cancel.
                            clearFileCallbacks();
                        }
                        break;
                }
                break;
            case RESULT_CANCELED:
                clearFileCallbacks();
                break;
        }
    }

    private void clearFileCallbacks() {
        // Passing null tells the WebView the choice was cancelled; each field is cleared after its
        // call so this method never answers the same callback twice.
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
    }

    private void releaseWebView() {
        if (webView != null) {
            WebViewUtils.destroyWebView(webView);
            webView = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; the null check in releaseWebView makes a repeated call
        // harmless.
        releaseWebView();
        super.onDestroy();
    }
}
