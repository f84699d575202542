/*
 * Stand-in for the ad vendor's SDK (com.ew.sdk), which is not available here. No ad is fetched or
 * drawn: a shown banner or interstitial is only reported to the registered AdListener. The SDK's
 * online parameters live on the vendor's server; here each one is read from the Java system
 * property of the same name (null when none is set).
 */
package com.ew.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.ew.sdk.data.AdBase;

public class SDKAgent {
    private static final String TAG = "SDKAgent";
    private static AdListener adListener;

    public static String getOnlineParam(String key) {
        return System.getProperty(key);
    }

    public static void onCreate(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static boolean hasInterstitial(String place) {
        return true;
    }

    public static void showInterstitial(Activity activity, String place) {
        adShown(new AdBase("interstitial", place));
    }

    public static void showBanner(Activity activity) {
        adShown(new AdBase("banner", "banner"));
    }

    public static void hideBanner(Activity activity) {
        Log.i(TAG, "hideBanner");
    }

    private static void adShown(AdBase ad) {
        if (adListener != null) {
            adListener.onAdShow(ad);
        }
    }

    public static void showExit(Activity activity, final ExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .show();
    }

    public static void exit(Activity activity) {
        activity.finish();
    }

    public static void setTransparentNavBar(boolean transparent) {
    }

    public static void setHomeShowInterstitial(boolean show) {
    }

    public static void setTaskActivedListener(TaskActiveListener listener) {
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
