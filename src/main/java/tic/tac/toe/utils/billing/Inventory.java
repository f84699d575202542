package tic.tac.toe.utils.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> purchaseMap;

    Map<String, SkuDetails> skuDetailsMap;

    Inventory(){
        purchaseMap = new HashMap<String, Purchase>();
        skuDetailsMap = new HashMap<String, SkuDetails>();
    }

    /**
     * Returns the listing details for an in-app product.
     * @param sku The sku of the item.
     * @return The listing details for the requested product, or null if there is no such product.
     */
    public SkuDetails getSkuDetails(String sku){
        return skuDetailsMap.get(sku);
    }

    /** Returns the skus of all listed products of the given item type. */
    List<String> getSkusOfType(String itemType){
        // Order follows HashMap iteration and is unspecified; a type with no listed products
        // yields an empty list.
        List<String> skuList = new ArrayList<String>();
        for(SkuDetails detail : skuDetailsMap.values()){
            if(detail.getItemType().equals(itemType)){
                skuList.add(detail.getSku());
            }

        }
        return skuList;
    }

    void addPurchase(Purchase purchase){
        // Keyed by sku, so a later purchase of the same sku replaces the earlier one.
        purchaseMap.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details){
        // A second listing for the same sku overwrites the first.
        skuDetailsMap.put(details.getSku(), details);
    }

    @Override
    public String toString() {
        return purchaseMap.size() + " " + purchaseMap.toString() + "\n" + skuDetailsMap.size() + " " + skuDetailsMap.toString();
    }
}
