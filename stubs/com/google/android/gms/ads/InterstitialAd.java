// Stand-in for Google Mobile Ads: InterstitialAd. A request loads at once; show() opens and closes
// the ad. Every listener callback is posted to the main looper, never made inside the caller's call.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile String mAdUnitId;
    private volatile AdListener mListener;
    private volatile boolean mLoaded;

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
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                AdListener listener = mListener;
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
    }

    /** If loaded: posts onAdOpened() then onAdClosed(); the ad is used up. Otherwise nothing. */
    public void show() {
        if (!mLoaded)
            return;
        mLoaded = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = mListener;
                if (listener != null)
                    listener.onAdOpened();
            }
        });
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = mListener;
                if (listener != null)
                    listener.onAdClosed();
            }
        });
    }
}
