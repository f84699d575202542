package tic.tac.toe.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, from the purchase JSON the billing service returns for it.
 */
public class Purchase {
    private String sku;
    private String json;

    Purchase(String json) throws JSONException {
        sku = new JSONObject(json).getString("productId");
        this.json = json;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase:" + json;
    }
}
