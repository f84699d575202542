/* Stand-in for the ad SDK's task reward callback (com.ew.sdk), which is not available here. */
package com.ew.sdk;

import android.content.Context;

public interface TaskActiveListener {
    void onReward(Context context, int reward);
}
