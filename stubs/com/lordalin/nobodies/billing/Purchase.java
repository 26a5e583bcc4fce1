// Stand-in for the in-app billing helper's Purchase: a plain record of a bought SKU. The stand-in
// IabHelper never makes one; only test code does.
package com.lordalin.nobodies.billing;

public class Purchase {

    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    @Override
    public String toString() {
        return "Purchase(" + mSku + ")";
    }
}
