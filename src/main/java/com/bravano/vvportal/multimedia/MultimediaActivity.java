package com.bravano.vvportal.multimedia;

import com.bravano.vvportal.activity.BaseActivity;
import com.bravano.vvportal.device.DeviceUtils;
import com.bravano.vvportal.dialog.DisplayUtils;

/**
 * 音视频播放页
 */
public class MultimediaActivity extends BaseActivity {

    @Override
    public boolean isReaderActivity() {
        return true;
    }

    // 平板上播放页可随设备旋转
    public boolean canRotate() {
        return DeviceUtils.isTablet();
    }

    // 恢复为随设备旋转
    public void resetOrientation() {
        DisplayUtils.setUnspecifiedOrientation(this);
    }
}
