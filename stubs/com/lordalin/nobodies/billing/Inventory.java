// Stand-in for the in-app billing helper's Inventory: the owned purchases, keyed by SKU. The stand-in
// IabHelper hands out an empty one; a test may subclass it or fill the map.
package com.lordalin.nobodies.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    /** Owned purchases by SKU. */
    protected final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public Inventory() {
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
