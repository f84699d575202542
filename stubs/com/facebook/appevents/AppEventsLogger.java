/* Stand-in for the Facebook app events SDK, which is not available here: it logs the call. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activateApp: " + context.getPackageName());
    }
}
