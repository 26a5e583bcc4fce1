/*
 * Purchasable packs in declared order, each with a total, price, discount and a SKU taken from the
 * configured provider's IAP codes; findBySku maps a SKU back to its pack.
 */
package com.lordalin.nobodies.enums;

import com.lordalin.nobodies.utils.Configuration;

// ordered from low to high
public enum Market
{
    BUY_ONE(2500, 1.99f, 0, Configuration.provider.iapNoAds)
    , BUY_TWO(5000, 1.99f, 0, Configuration.provider.iapCredit)
    ;
    
    public float price;
    public int total;
    public int discount;
    public String sku;
    
    Market(int tot, float pr, int disc, String code)
    {
        total = tot;
        price = pr;
        sku = code;
        discount = disc;
    }
    
    /**
     * Scans in declaration order and returns the first match, or null; when both SKUs are equal,
     * as with the empty strings of DESKTOP, BUY_ONE wins.
     */
    public static Market findBySku(String sku)
    {
        for (Market market : Market.values()) {
            if (market.sku.equals(sku)) {
                return market;
            }
        }
        return null;
    }
    
}
