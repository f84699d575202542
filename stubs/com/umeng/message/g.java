/* Stand-in for the Umeng push SDK, which is not available here: it logs what it is given. */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class g {
    private static final String TAG = "UmengPush";
    private static g instance;

    public static synchronized g a(Context context) {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    public void a(String appKey) {
        Log.i(TAG, "a: " + appKey);
    }

    public void a() {
        Log.i(TAG, "a");
    }
}
