package com.lordalin.nobodies.utils;

import com.lordalin.nobodies.enums.Provider;

public class Configuration {

    public static Provider provider = Provider.GOOGLE_PLAY;

    public static boolean isFullVersion = false;

    /** An episode's end shows the rewarded video instead of the interstitial. */
    public static boolean rewardedVideoWhenFinish = false;
}
