/*
 * One ad entry parsed by Gson from the online ad list; the loader changes only its weight, setting
 * it to 0 for clicked ads.
 */
package tic.tac.toe.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AdItem {
    // JSON keys read by Gson
    @SerializedName("a")
    private String packageName;
    @SerializedName("b")
    private String imageUrl;
    @SerializedName("c")
    private int weight;

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "pkg:" + packageName + " img:" + imageUrl + " weight:" + weight;
    }

    /**
     * True when the package or image URL is null or empty; such entries are dropped while parsing.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(packageName) || TextUtils.isEmpty(imageUrl);
    }
}
