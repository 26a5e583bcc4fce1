/*
 * Platform services the shared code calls: app version and device model, connectivity, in-app
 * purchasing whose results arrive through the callback given to setInAppCallback, and achievement
 * storage through an AchievementManager.
 */
package com.lordalin.nobodies.interfaces;

import com.lordalin.nobodies.model.InAppResponse;
import com.lordalin.nobodies.utils.AchievementManager;

public interface IPlatformUtils
{

    public int getVersionCode();

    public String getVersionName();

    public String getModel();

    public boolean hasInternetConnection();
    
    public void consumeProduct(String sku);

    public void setInAppCallback(Callback<InAppResponse> inAppCallback);

    public void consumeAndRequestPurchase(String sku);

    public void requestPurchase(String sku) throws Exception;

    public void restorePurchase(String sku) throws Exception;

    public boolean isBillingSupported();
    
    public void saveAchievement(AchievementManager.Achievement achievement);

    public AchievementManager getAchievementManager();

}
