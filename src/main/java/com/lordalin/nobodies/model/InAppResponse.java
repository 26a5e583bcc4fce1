/*
 * Result of a purchase flow passed to the in-app callback: a status and the SKU involved.
 */
package com.lordalin.nobodies.model;

import com.lordalin.nobodies.enums.InApp;

public class InAppResponse
{
    public InApp status;
    public String sku;
    
    public InAppResponse(InApp status, String sku)
    {
        this.status = status;
        this.sku = sku;
    }
}
