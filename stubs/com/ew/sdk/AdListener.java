/* Stand-in for the ad SDK's ad callbacks (com.ew.sdk), which are not available here. */
package com.ew.sdk;

import com.ew.sdk.data.AdBase;

public abstract class AdListener {
    public abstract void onAdLoadSucceeded(AdBase ad);

    public abstract void onAdNoFound(AdBase ad);

    public abstract void onAdShow(AdBase ad);

    public abstract void onAdClosed(AdBase ad);

    public abstract void onAdError(AdBase ad, String name, Exception e);
}
