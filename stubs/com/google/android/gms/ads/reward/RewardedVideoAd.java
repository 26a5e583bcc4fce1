// Stand-in for Google Mobile Ads: RewardedVideoAd. A request loads at once; show() plays the video
// through to its reward and closes it. Every listener callback is posted to the main looper, never
// made inside the caller's call.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public String toString() {
            return "RewardItem(stand-in)";
        }
    };

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile RewardedVideoAdListener mListener;
    private volatile boolean mLoaded;

    /** Made by MobileAds.getRewardedVideoAdInstance. */
    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    /** Loads at once: posts onRewardedVideoAdLoaded(); isLoaded() is true from then on. */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                RewardedVideoAdListener listener = mListener;
                if (listener != null)
                    listener.onRewardedVideoAdLoaded();
            }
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
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener listener = mListener;
                if (listener != null)
                    listener.onRewardedVideoAdOpened();
            }
        });
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener listener = mListener;
                if (listener != null)
                    listener.onRewardedVideoStarted();
            }
        });
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener listener = mListener;
                if (listener != null)
                    listener.onRewarded(REWARD);
            }
        });
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener listener = mListener;
                if (listener != null)
                    listener.onRewardedVideoAdClosed();
            }
        });
    }
}
