/* Stand-in for the ad SDK's exit prompt callback (com.ew.sdk), which is not available here. */
package com.ew.sdk;

public interface ExitListener {
    void onExit();

    void onNo();
}
