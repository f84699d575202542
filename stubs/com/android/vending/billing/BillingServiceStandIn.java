/*
 * Stand-in for Google Play's in-app billing service (com.android.vending), which is not available
 * here. It answers as for a user who has paid nothing: no item is owned, and buying an item not
 * owned ends with response 1 (user canceled) and no purchase screen. Only a test marks an item
 * owned, through markOwned; nothing in the app calls it. Details hold only the sku and its type.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    // Read on the helper's worker thread and written on the test's, hence the synchronized methods.
    private final Set<String> owned = new HashSet<>();

    public synchronized void markOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // 3 is billing unavailable
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\"}");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle bundle = new Bundle();
        // 7 is item already owned, 1 user canceled
        bundle.putInt("RESPONSE_CODE", owned.contains(sku) ? 7 : 1);
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(owned);
        ArrayList<String> purchases = new ArrayList<>();
        for (String sku : skus) {
            purchases.add("{\"packageName\":" + JSONObject.quote(packageName) + ",\"productId\":"
                    + JSONObject.quote(sku) + ",\"purchaseState\":0}");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        return bundle;
    }
}
