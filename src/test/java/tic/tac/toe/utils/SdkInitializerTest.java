/*
 * Checks how SdkInitializer turns online switches into AppConfig ad flags, and how initSdk records
 * version codes in preferences. Each test starts from AppDriver.reset. Switch values are supplied
 * as Java system properties, and AppConfig's static fields are read right after each call.
 */
package tic.tac.toe.utils;

import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tic.tac.toe.AppConfig;
import tic.tac.toe.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        tic.tac.toe.AppDriver.reset();
    }

    @Test
    public void onlineSwitchesTurnEachAdOnOrOff() {
        SdkInitializer.loadOnlineConfig(app);
        assertTrue(AppConfig.bannerDisabled && AppConfig.mainAdDisabled && AppConfig.restartAdDisabled);
        assertTrue(AppConfig.noAd && AppConfig.masterAdSwitchOff);

        // The call above set noAd to true, so it is cleared by hand; the asserts below then check
        // that it stays false once the master switch is on.
        AppConfig.noAd = false;
        System.setProperty("switch_master_ad", "1");
        System.setProperty("switch_banner_ad", "1");
        SdkInitializer.loadOnlineConfig(app);
        assertFalse(AppConfig.bannerDisabled);
        assertTrue(AppConfig.mainAdDisabled && AppConfig.restartAdDisabled);
        assertFalse(AppConfig.noAd);

        System.clearProperty("switch_master_ad");
        // With the master switch cleared, the version threshold 2 alone turns all three ads on.
        // The other test sees the app at version code 1, which is below it.
        System.setProperty("show_all_ad_bellow_version_code", "2");
        SdkInitializer.loadOnlineConfig(app);
        assertFalse(AppConfig.bannerDisabled || AppConfig.mainAdDisabled || AppConfig.restartAdDisabled);
        assertFalse(AppConfig.noAd);
    }

    @Test
    public void startStoresVersionsKeepsTheFirstAndReadsNoAd() {
        // Both versions already read 1 before this test calls initSdk itself.
        assertEquals(1, PrefsUtil.getInt(app, "firstVersion", 0));
        assertEquals(1, PrefsUtil.getInt(app, "currentVersion", 0));
        assertFalse(AppConfig.noAd);

        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Raising the package's version code to 2 and calling initSdk again must keep firstVersion
        // at 1, move currentVersion to 2, and copy the stored noAD preference into AppConfig.noAd.
        info.versionCode = 2;
        PrefsUtil.putBoolean(app, "noAD", true);
        SdkInitializer.initSdk(app, "tic.tac.toe");
        assertEquals(1, PrefsUtil.getInt(app, "firstVersion", 0));
        assertEquals(2, PrefsUtil.getInt(app, "currentVersion", 0));
        assertEquals(1, AppConfig.firstVersionCode);
        assertEquals(2, AppConfig.currentVersionCode);
        assertTrue(AppConfig.noAd);
    }
}
