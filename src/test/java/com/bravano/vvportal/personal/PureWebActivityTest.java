package com.bravano.vvportal.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravano.vvportal.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        PureWebActivity.start2(BaseApplication.instance, "http://127.0.0.1/h5/study", "FRAG_STUDY_POINT");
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
}
