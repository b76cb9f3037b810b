package com.bravano.vvportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.SyncIoApplication;
import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.bookset.AppInitializer;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.preference.AppPrefs;
import com.bravano.vvportal.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.syvevik.awBs2e4.R;

/**
 * 我的班级：替代服务器上的班级列表；取不到时显示错误提示
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncIoApplication.class)
public class ClassroomFragmentTest {
    private ContentServer server;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        AppPrefs.prefs.edit().clear().commit();
        BaseApplication.instance.appConfig = new AppConfig();
        server = new ContentServer();
        server.pointApp();
        // 先在服务器登记 token
        AppInitializer.startTokenInit("", 1L, "Test");
        for (int i = 0; i < 1500 && TextUtils.isEmpty(BaseApplication.instance.appConfig.token); i++) {
            Thread.sleep(20);
        }
        BaseApplication.instance.setCurrentUser(new BookItem2(501, 1, 0, 0L, 0.0, "u501", "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        RxJavaPlugins.reset();
    }

    private void open() {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ClassroomFragment.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheClassroomsFromTheServer() {
        open();
        RecyclerView rv = activity.findViewById(R.id.rv_classroom);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_classroom_err).getVisibility());
        View row = rv.getChildAt(0);
        assertEquals("三年级二班", ((TextView) row.findViewById(R.id.tv_class_data_name)).getText().toString());
        assertEquals("老师：王老师", ((TextView) row.findViewById(R.id.tv_class_data_author)).getText().toString());
        assertEquals("小王子", ((TextView) row.findViewById(R.id.tv_class_data_course_name)).getText().toString());
    }

    @Test
    public void showsTheErrorTextWhenTheServerCannotBeReached() {
        server.stop();
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_classroom_err).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_classroom).getVisibility());
    }

    // 请求在 io 线程上出错：错误提示在界面线程上显示
    @Test
    public void aRequestFailingOnItsIoThreadShowsTheErrorText() throws Exception {
        // io 线程等到界面排好版再发请求
        ExecutorService io = Executors.newSingleThreadExecutor();
        CountDownLatch laidOut = new CountDownLatch(1);
        io.execute(() -> {
            try {
                laidOut.await();
            } catch (InterruptedException ignored) {
            }
        });
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io));
        server.stop();
        open();
        laidOut.countDown();
        View rv = activity.findViewById(R.id.rv_classroom);
        for (int i = 0; i < 250 && rv.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_classroom_err).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
    }

    // 列表关掉时还没发出的请求不再发
    @Test
    public void aRequestStillWaitingWhenTheListClosesIsDropped() {
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        int before = server.received.size();
        ClassroomFragment fragment = ClassroomFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        io.triggerActions();
        assertEquals(before, server.received.size());
    }
}
