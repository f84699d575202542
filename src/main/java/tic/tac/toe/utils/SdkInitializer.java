/*
 * Sets up the third-party SDKs and the app-wide AppConfig flags. initSdk acts only in the main
 * process. There it activates app event logging, sets the push resource package and the ad SDK
 * options, picks an ad height for the screen and reads the noAD preference. It also records the
 * first and current version codes in preferences. initAnalytics starts the ad, analytics and push
 * agents for an activity, and loadOnlineConfig turns online switch parameters into the AppConfig
 * ad-disabled flags.
 */
package tic.tac.toe.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.ew.sdk.SDKAgent;
import com.ew.sdk.TaskActiveListener;
import com.facebook.appevents.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

import tic.tac.toe.AdLogListener;
import tic.tac.toe.AppConfig;
import tic.tac.toe.MyApplication;
import tic.tac.toe.R;

public class SdkInitializer {
    public static void initSdk(MyApplication context, String resourcePackageName) {
        if (isMainProcess(context)) {
            AppEventsLogger.activateApp(context);
            PushAgent.getInstance(context).setResourcePackageName(resourcePackageName);
            SDKAgent.setTransparentNavBar(true);
            SDKAgent.setHomeShowInterstitial(false);
            // Rewards reported to this listener are ignored.
            SDKAgent.setTaskActivedListener(new TaskActiveListener() {
                @Override
                public void onReward(Context context, int reward) {

                }
            });
            SDKAgent.setAdListener(new AdLogListener());

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The screen height in pixels is compared with pixel dimensions. Up to 400dp it picks
            // adv_height, up to 720dp adv_height_sw400, and above that adv_height_sw720.
            float height = dm.heightPixels;
            float h400 = context.getResources().getDimension(R.dimen.dimen_400dp);
            float h720 = context.getResources().getDimension(R.dimen.dimen_720dp);
            if (height <= h400)
                AppConfig.advHeight = context.getResources().getDimension(R.dimen.adv_height);
            else if (height <= h720)
                AppConfig.advHeight = context.getResources().getDimension(R.dimen.adv_height_sw400);
            else
                AppConfig.advHeight = context.getResources().getDimension(R.dimen.adv_height_sw720);

            SharedPreferences prefs = PrefsUtil.getPrefs(context);
            AppConfig.noAd = prefs.getBoolean("noAD", false);
            int currentVersion = AppInfoUtil.getVersionCode(context, context.getPackageName());
            AppConfig.versionName = AppInfoUtil.getVersionName(context, context.getPackageName());
            int lastVersion = prefs.getInt("currentVersion", 0);
            int firstVersion = prefs.getInt("firstVersion", 0);
            // Preferences are written only when the version code differs from the last run, and
            // the two AppConfig version fields are assigned only then. A fresh install at version
            // 5 stores 5 as both first and current, and a later upgrade to 6 keeps first at 5. A
            // downgrade stores the lower current version and leaves first unchanged.
            if (currentVersion != lastVersion) {
                if (currentVersion > lastVersion && firstVersion == 0)
                    firstVersion = currentVersion;
                SharedPreferences.Editor editor = prefs.edit();
                AppConfig.firstVersionCode = firstVersion;
                AppConfig.currentVersionCode = currentVersion;
                editor.putInt("firstVersion", firstVersion);
                editor.putInt("currentVersion", currentVersion);
                editor.commit();
            }
        }
    }

    public static void initAnalytics(Activity context) {
        SDKAgent.onCreate(context);
        // Uncaught exceptions are caught only in builds that are not debuggable.
        MobclickAgent.setCatchUncaughtExceptions(!AppInfoUtil.isDebuggable(context));
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        PushAgent.getInstance(context).onAppStart();
        MobclickAgent.onResume(context);
    }

    public static void loadOnlineConfig(Context context) {
        int showAllAdBelowVersion = 0;
        try {
            // A missing or non-numeric value leaves the threshold at 0, which never turns every ad on.
            showAllAdBelowVersion = Integer.parseInt(SDKAgent.getOnlineParam("show_all_ad_bellow_version_code"));
        }catch (NumberFormatException e) {}
        // If the package lookup fails, the current version stays 0, so any positive threshold
        // turns every ad on.
        int currentVersion = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A build below the online threshold shows every ad: no ad flag is set.
        if (showAllAdBelowVersion > currentVersion) {
            // For example, a threshold of 20 and version 18 clear all six disabled flags. This
            // branch leaves noAd and masterAdSwitchOff unchanged.
            AppConfig.bannerDisabled = AppConfig.mainAdDisabled = AppConfig.saveDialogAdDisabled = false;
            AppConfig.beforePlayAdDisabled = AppConfig.restartAdDisabled = AppConfig.afterPlayAdDisabled = false;
        } else {
            // Any master value other than "1", including a missing one, turns every ad off and sets
            // noAd and masterAdSwitchOff.
            if (!"1".equals(SDKAgent.getOnlineParam("switch_master_ad"))) {
                AppConfig.bannerDisabled = AppConfig.mainAdDisabled = AppConfig.saveDialogAdDisabled = AppConfig.restartAdDisabled = AppConfig.afterPlayAdDisabled = AppConfig.beforePlayAdDisabled = AppConfig.noAd = AppConfig.masterAdSwitchOff = true;
            } else {
                // With the master switch at "1", each ad is on only while its own switch is "1".
                AppConfig.bannerDisabled = !"1".equals(SDKAgent.getOnlineParam("switch_banner_ad"));
                AppConfig.mainAdDisabled = !"1".equals(SDKAgent.getOnlineParam("switch_main_icon_ad"));
                AppConfig.saveDialogAdDisabled = !"1".equals(SDKAgent.getOnlineParam("switch_save_dialog_ad"));
                AppConfig.restartAdDisabled = !"1".equals(SDKAgent.getOnlineParam("switch_resume_interstitial_ad"));
                AppConfig.afterPlayAdDisabled = !"1".equals(SDKAgent.getOnlineParam("switch_after_play_ad"));
                AppConfig.beforePlayAdDisabled = !"1".equals(SDKAgent.getOnlineParam("switch_before_play_ad"));
            }
        }
    }

    /**
     * The main process runs under the package's own name. A process whose pid is not in the
     * running list gives false.
     */
    private static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        String mainProcessName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return mainProcessName.equals(process.processName);
            }
        }
        return false;
    }

}
