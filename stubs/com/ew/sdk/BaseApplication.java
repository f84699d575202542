/* Stand-in for the ad SDK's application class (com.ew.sdk), which is not available here. */
package com.ew.sdk;

import android.app.Application;

public class BaseApplication extends Application {
}
