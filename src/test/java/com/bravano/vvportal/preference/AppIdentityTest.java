package com.bravano.vvportal.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.AppModeChecker;
import com.bravano.vvportal.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppIdentityTest {

    @Before
    public void clearPrefs() {
        AppPrefs.prefs.edit().clear().commit();
    }

    @Test
    public void tokenAndAppTypeSurviveRestart() {
        AppPrefs.saveAppIdentity("tok-1", "dev-1", "1700000000");
        AppPrefs.saveAppType(4);
        assertEquals("tok-1", BaseApplication.instance.appConfig.token);
        assertTrue(AppModeChecker.isModeOneOrFour());

        // 重启：新的配置从偏好设置恢复
        BaseApplication.instance.appConfig = new AppConfig();
        AppPrefs.applyAppInfoToApp();
        assertEquals("tok-1", BaseApplication.instance.appConfig.token);
        assertEquals("dev-1", BaseApplication.instance.appConfig.deviceToken);
        assertTrue(AppModeChecker.isModeFour());
    }

    @Test
    public void modeFiveIsRestrictedUntilAppInfoLoaded() {
        AppPrefs.saveAppType(5);
        assertTrue(AppModeChecker.isRestricted());
        AppPrefs.enableApp();
        assertFalse(AppModeChecker.isRestricted());
    }
}
