/*
 * Ad hooks: load and show interstitials and rewarded videos, with Runnables run on reward or on
 * close.
 */
package com.lordalin.nobodies.interfaces;

public interface IActivityRequestHandler
{
    public boolean showInterstitial(Runnable onClosed);

    public void loadInterstitial();

    public void loadRewardedVideo();
    
    public boolean showRewardedVideo(Runnable onRewarded, Runnable onClosed);

}
