// Stand-in for Google Mobile Ads: MobileAds, the SDK entry point (initialize, rewarded video instance).
// The ads shown are kept in memory, in order, for the host to read.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

public class MobileAds {

    private static volatile String sAppId;
    private static final List<String> sShown = new ArrayList<String>();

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

    /** Not in the real API: the stand-in ads record each ad they show. */
    public static void shown(String ad) {
        synchronized (sShown) {
            sShown.add(ad);
        }
    }

    /** Not in the real API: the ads shown since the last call, in order. */
    public static List<String> takeShown() {
        synchronized (sShown) {
            List<String> shown = new ArrayList<String>(sShown);
            sShown.clear();
            return shown;
        }
    }
}
