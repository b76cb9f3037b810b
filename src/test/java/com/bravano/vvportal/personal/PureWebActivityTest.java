package com.bravano.vvportal.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravano.vvportal.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.syvevik.awBs2e4.R;

/**
 * 网页页：打开给定地址；从首页打开时，网页经 JS 接口要求回到首页
 */
@RunWith(RobolectricTestRunner.class)
public class PureWebActivityTest {
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onSwitchMainPage(SwitchMainPageEvent event) {
        events.add(event);
    }

    @Test
    public void loadsTheUrlAndItsBridgeSwitchesToTheMainPage() throws Exception {
        PureWebActivity.start(BaseApplication.instance, "http://127.0.0.1/h5/study", "FRAG_STUDY_POINT");
        Intent intent = shadowOf(BaseApplication.instance).getNextStartedActivity();
        PureWebActivity activity = Robolectric.buildActivity(PureWebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.container_webview_pure)).getChildAt(0);
        assertEquals("http://127.0.0.1/h5/study", shadowOf(webView).getLastLoadedUrl());

        EventBus.getDefault().register(this);
        try {
            Object bridge = shadowOf(webView).getJavascriptInterface("CourseWebInterface");
            bridge.getClass().getMethod("onSwitchMainPage").invoke(bridge);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, events.size());
        assertTrue(activity.isFinishing());
    }

    private WebView open(String tag) {
        PureWebActivity.start(BaseApplication.instance, "http://127.0.0.1/h5/feedback", tag);
        Intent intent = shadowOf(BaseApplication.instance).getNextStartedActivity();
        PureWebActivity activity = Robolectric.buildActivity(PureWebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) ((ViewGroup) activity.findViewById(R.id.container_webview_pure)).getChildAt(0);
    }

    @Test
    public void thePageCannotReadLocalFiles() {
        WebSettings settings = open("FRAG_FEEDBACK").getSettings();
        assertFalse(settings.getAllowFileAccess());
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
    }

    // 网页选文件时用户不给存储权限：网页的选文件得到空结果（之后还能再选）
    @Test
    public void aDeniedStoragePermissionAnswersThePagesFileChooser() throws Exception {
        WebView webView = open("FRAG_FEEDBACK");
        PureWebActivity activity = (PureWebActivity) ((ViewGroup) webView.getParent()).getContext();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // 权限的复查在后台线程上
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        assertEquals(null, answers.get(0));
    }
}
