// Stand-in for Google Mobile Ads: MobileAds, the SDK entry point (initialize, rewarded video instance).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static volatile String sAppId;

    private MobileAds() {
    }

    /** Only remembers the application id; there is nothing to start. */
    public static void initialize(Context context, String appId) {
        sAppId = appId;
    }

    /** A new rewarded video ad for each call (no state shared between activities). */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
