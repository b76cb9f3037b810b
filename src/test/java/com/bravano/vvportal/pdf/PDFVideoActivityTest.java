package com.bravano.vvportal.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PDFVideoActivityTest {

    private static Intent command(String action, int linkId) {
        return new Intent(action).putExtra("KEY_LINK_ID", linkId);
    }

    @Test
    public void playsTheOnlineVideoAndFollowsItsLinksPauseAndStop() {
        Intent intent = new Intent(BaseApplication.instance, PDFVideoActivity.class)
                .putExtra("KEY_LINK_ID", 12)
                .putExtra("KEY_VIDEO_LOCAL_PATH", "/no/such/file.mp4")
                .putExtra("KEY_VIDEO_NTE_PATH", "http://127.0.0.1:1/files/v701.mp4")
                .putExtra("KEY_CURRENT_MEDIA_POSITION", 3000)
                .putExtra("KEY_PLAY_STATE", 1);
        PDFVideoActivity activity = Robolectric.buildActivity(PDFVideoActivity.class, intent).setup().get();
        VideoView video = (VideoView) ((FrameLayout) activity.findViewById(R.id.fl_pdf_video)).getChildAt(0);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("http://127.0.0.1:1/files/v701.mp4", shadow.getVideoURIString());

        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(3000, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        broadcasts.sendBroadcast(command("pdf_fullscreen_video_pause", 99));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        broadcasts.sendBroadcast(command("pdf_fullscreen_video_pause", 12));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());

        assertFalse(activity.isFinishing());
        broadcasts.sendBroadcast(command("pdf_fullscreen_video_stop", 12));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
