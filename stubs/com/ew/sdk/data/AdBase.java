/* Stand-in for the ad SDK's description of one ad (com.ew.sdk), which is not available here. */
package com.ew.sdk.data;

public class AdBase {
    public String type;
    public String name;

    public AdBase(String type, String name) {
        this.type = type;
        this.name = name;
    }
}
