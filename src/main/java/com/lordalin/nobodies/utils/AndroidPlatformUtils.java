/*
 * Answers the game's platform questions from the Android activity: app version, device model and
 * network state. It forwards purchases to the billing helper and achievements to the achievement
 * manager, both assigned into public fields after construction. Purchase and restore results reach
 * the game only through the callback stored on that helper. Every billing method except
 * isBillingSupported uses inAppHelper without a null check, so it must be set before they are
 * called.
 */
package com.lordalin.nobodies.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lordalin.nobodies.billing.AndroidBillingHelper;
import com.lordalin.nobodies.billing.IabHelper;
import com.lordalin.nobodies.billing.IabResult;
import com.lordalin.nobodies.billing.Inventory;
import com.lordalin.nobodies.enums.InApp;
import com.lordalin.nobodies.interfaces.Callback;
import com.lordalin.nobodies.interfaces.IPlatformUtils;
import com.lordalin.nobodies.model.InAppResponse;

/** The Android side of the game: package, device and network, in-app billing and achievements. */
public class AndroidPlatformUtils implements IPlatformUtils {

    private final Activity mActivity;
    /**
     * Its inAppCallback field is the single place that purchase and restore answers go.
     */
    public AndroidBillingHelper inAppHelper;
    /**
     * May stay null: saveAchievement then does nothing and getAchievementManager returns null.
     */
    public AchievementManager mAchievementManager;

    public AndroidPlatformUtils(Activity pActivity) {
        mActivity = pActivity;
    }

    /**
     * Null when the package manager does not know the app's own package. The getters below then
     * fall back to 0 and the empty string.
     */
    private PackageInfo packageInfo() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
            return null;
        }
    }

    @Override
    public int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public boolean hasInternetConnection() {
        // A missing connectivity service and no active network both count as offline.
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Override
    public void consumeProduct(String sku) {
        // The completion only logs, so the game hears nothing about this consumption.
        inAppHelper.consumeProduct(sku, new Runnable() {
            @Override
            public void run() {
                Log.i("consumeProduct", "done");
            }
        });
    }

    @Override
    public void setInAppCallback(Callback<InAppResponse> inAppCallback) {
        // Replaces any earlier callback; the answers from restorePurchase also arrive here.
        inAppHelper.inAppCallback = inAppCallback;
    }

    @Override
    public void consumeAndRequestPurchase(final String sku) {
        // The purchase flow is started from the consume completion, so it begins only after the
        // consume finishes.
        inAppHelper.consumeProduct(sku, new Runnable() {
            @Override
            public void run() {
                inAppHelper.doInApp(sku);
            }
        });
    }

    @Override
    public void requestPurchase(String sku) throws Exception {
        inAppHelper.doInApp(sku);
    }

    /** Answers RESTORE when the sku is among the owned purchases, else ERROR. */
    @Override
    public void restorePurchase(final String sku) throws Exception {
        // Asynchronous: the answer arrives later, and inAppCallback must be set by then.
        inAppHelper.helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // The inventory is read only on success, so a failed query for an owned sku still
                // answers ERROR.
                boolean owned = result.isSuccess() && inventory.hasPurchase(sku);
                inAppHelper.inAppCallback.onCallback(new InAppResponse(owned ? InApp.RESTORE : InApp.ERROR, sku));
            }
        });
    }

    @Override
    public boolean isBillingSupported() {
        // True only once both the helper and its inner IAB helper exist.
        return inAppHelper != null && inAppHelper.helper != null;
    }

    @Override
    public void saveAchievement(AchievementManager.Achievement achievement) {
        if (mAchievementManager != null)
            mAchievementManager.saveAchievement(achievement);
    }

    @Override
    public AchievementManager getAchievementManager() {
        return mAchievementManager;
    }
}
