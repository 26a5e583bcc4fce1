/*
 * Wraps an IabHelper to run in-app billing for one Activity. setup must run first: it starts the
 * helper and, on success, queries the inventory and passes the owned SKUs to the given callback.
 * doInApp launches a purchase whose outcome reaches mPurchaseFinishedListener, which turns it into
 * an InAppResponse for inAppCallback. consumeProduct queries the inventory again and consumes the
 * SKU when it is owned. stop disposes the helper and clears the field, which the inventory
 * listener in setup checks before using any result.
 */
package com.lordalin.nobodies.billing;

import android.app.Activity;

import com.lordalin.nobodies.enums.InApp;
import com.lordalin.nobodies.interfaces.Callback;
import com.lordalin.nobodies.model.InAppResponse;
import com.lordalin.nobodies.utils.Log;

import java.util.List;

public class AndroidBillingHelper
{
    private Activity mActivity;
    public IabHelper helper;
    /**
     * Receives purchase outcomes and setup failures; it must be set before doInApp, since the
     * purchase listener calls it directly, while setup calls it only when it is non-null.
     */
    public Callback<InAppResponse> inAppCallback;
    
    /**
     * Request code passed to launchPurchaseFlow to tag the activity result of the purchase flow.
     */
    static final int RC_REQUEST = 10001;
    
    public AndroidBillingHelper(Activity pActivity)
    {
        Log.i("AndroidBillingHelper()");
        mActivity = pActivity;
        helper = new IabHelper(pActivity);
    }
    
    public void setup(final Callback<List<String>> inAppSetupInventory)
    {
        // INIT BILLING
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result)
            {
                Log.i("AndroidBillingHelper / helper.startSetup", "INIT");
                
                // When setup fails, the inventory callback is never invoked; only inAppCallback,
                // if set, gets ERROR with an empty SKU.
                if (!result.isSuccess()) {
                    if (inAppCallback != null) {
                        InAppResponse response = new InAppResponse(InApp.ERROR, "");
                        inAppCallback.onCallback(response);
                    }
                    return;
                }
                Log.i("AndroidBillingHelper / helper.startSetup", "OK");
                
                // QUERY INVENTORY
                helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                    {
                        // helper is null once stop() has run, so results that arrive after
                        // disposal are dropped.
                        if (helper != null) {
                            // A failed query is only logged, and inAppSetupInventory is not
                            // called.
                            if (result.isFailure()) {
                                Log.i("Failed to query inventory: " + result);
                            }
                            else {
                                List<String> listcurrentInApp = inventory.getAllOwnedSkus();
                                
                                inAppSetupInventory.onCallback(listcurrentInApp);
                            }
                        }
                    }
                });
            }
        });
    }
    
    public void consumeProduct(final String sku, final Runnable onConsume)
    {
        helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv)
            {
                // A null inventory or a SKU that is not owned goes to the else branch, so
                // onConsume still runs.
                if (inv != null && inv.hasPurchase(sku)) {
                    Purchase gasPurchase = inv.getPurchase(sku);
                    // When the SKU is owned but this check fails, onConsume is not called.
                    if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                        helper.consumeAsync(gasPurchase, new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, IabResult result)
                            {
                                // Runs whatever the consume result was.
                                onConsume.run();
                            }});
                    }
                } else { // product not found
                    onConsume.run();
                }
            }
        });
    }
    
    public void doInApp(String sku)
    {
        // The developer payload is empty, and verifyDeveloperPayload does not inspect it.
        String payload = "";
        helper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
    }
    
    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(final IabResult result, Purchase purchase)
        {
            // Response code 7 is reported as ALREADY_PURCHASED before the generic failure check,
            // so it is never turned into ERROR.
            if (result.getResponse() == 7) {
                InAppResponse response = new InAppResponse(InApp.ALREADY_PURCHASED, "");
                inAppCallback.onCallback(response);
            }
            else if (result.isFailure() || !verifyDeveloperPayload(purchase)) {
                InAppResponse response = new InAppResponse(InApp.ERROR, "");
                inAppCallback.onCallback(response);
            }
            else {
                InAppResponse response = new InAppResponse(InApp.PURCHASE, "");
                inAppCallback.onCallback(response);
            }
        }
    };
    
    public void stop()
    {
        Log.d("Destroying helper.");
        if (helper != null) {
            helper.dispose();
        }
        helper = null;
    }
    
    /**
     * Developer payload check; not implemented, every purchase is accepted.
     */
    boolean verifyDeveloperPayload(Purchase p)
    {
        return true;
    }
}
