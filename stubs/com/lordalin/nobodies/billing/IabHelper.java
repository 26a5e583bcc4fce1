// Stand-in for the in-app billing helper (IabHelper): setup succeeds, the inventory owns nothing,
// consume finds nothing to consume and a purchase flow ends unpaid (user cancelled). It never reports
// a purchase as paid; a test may subclass it for that. Every listener callback is posted to the main
// looper, never made inside the caller's call.
package com.lordalin.nobodies.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    /** Billing response codes used here. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Activity activity) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase,
                        new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Nothing to consume."));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            }
        });
    }

    /** No purchase flow runs through an activity here, so no result is ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing is held. */
    public void dispose() {
    }

    /** Posts a callback to the main looper (for subclasses too). */
    protected void post(Runnable callback) {
        mMainHandler.post(callback);
    }
}
