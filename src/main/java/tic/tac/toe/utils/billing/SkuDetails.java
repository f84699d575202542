/*
 * Parses one item's details JSON, keeping its "productId" and "type" values along with the raw
 * text that toString prints. A missing key or malformed text makes the package-private constructor
 * throw JSONException.
 */
package tic.tac.toe.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details, from the JSON the billing service returns for it.
 */
public class SkuDetails {
    private String sku;
    private String itemType;
    private String json;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        itemType = o.getString("type");
        this.json = json;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
