/* Stand-in for the Umeng push SDK, whose classes do not pass the JVM's verifier here: it logs what it is given. */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static final String TAG = "UmengPush";
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setResourcePackageName(String packageName) {
        Log.i(TAG, "setResourcePackageName: " + packageName);
    }

    public void onAppStart() {
        Log.i(TAG, "onAppStart");
    }
}
