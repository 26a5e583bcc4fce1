// Stand-in for Google Mobile Ads: InterstitialAd. A request loads at once; show() opens and closes
// the ad. Every listener callback is posted to the main looper, never made inside the caller's call.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /** Loads at once: posts onAdLoaded(), the ad being loaded from then on. */
    public void loadAd(AdRequest adRequest) {
        mMainHandler.post(() -> {
            mLoaded = true;
            if (mListener != null)
                mListener.onAdLoaded();
        });
    }

    /** If loaded: posts onAdOpened() then onAdClosed(); the ad is used up. Otherwise nothing. */
    public void show() {
        if (!mLoaded)
            return;
        mLoaded = false;
        mMainHandler.post(() -> {
            MobileAds.shown("interstitial");
            if (mListener != null) {
                mListener.onAdOpened();
                mListener.onAdClosed();
            }
        });
    }
}
