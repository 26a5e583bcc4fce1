// Stand-in for Google Mobile Ads: RewardItem, the reward handed to onRewarded (no member is read).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
