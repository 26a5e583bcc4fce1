// Stand-in for Google Mobile Ads: RewardedVideoAd. A request loads at once; show() plays the video
// through to its reward and closes it. Every listener callback is posted to the main looper, never
// made inside the caller's call.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {

    private static final RewardItem REWARD = new RewardItem() {
    };

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;

    /** Made by MobileAds.getRewardedVideoAdInstance. */
    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    /** Loads at once: posts onRewardedVideoAdLoaded(); isLoaded() is true from then on. */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        mMainHandler.post(() -> {
            mLoaded = true;
            if (mListener != null)
                mListener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * If loaded: posts, in order, onRewardedVideoAdOpened(), onRewardedVideoStarted(),
     * onRewarded(item) and onRewardedVideoAdClosed(); the ad is used up. Otherwise nothing.
     */
    public void show() {
        if (!mLoaded)
            return;
        mLoaded = false;
        mMainHandler.post(() -> {
            MobileAds.shown("rewarded video, rewarded");
            if (mListener != null) {
                mListener.onRewardedVideoAdOpened();
                mListener.onRewardedVideoStarted();
                mListener.onRewarded(REWARD);
                mListener.onRewardedVideoAdClosed();
            }
        });
    }
}
