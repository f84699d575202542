/* Stand-in for the Umeng analytics SDK, which is not available here: it logs what it is given. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "onEvent: " + event);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i(TAG, "setScenarioType: " + type);
    }

    public static void b(boolean enabled) {
        Log.i(TAG, "b: " + enabled);
    }

    public static void b(Context context) {
        Log.i(TAG, "b");
    }
}
