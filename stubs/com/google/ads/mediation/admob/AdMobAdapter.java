// Stand-in for Google Mobile Ads: AdMobAdapter, the AdMob mediation adapter (only its class is used,
// as the key of a network extras bundle).
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
