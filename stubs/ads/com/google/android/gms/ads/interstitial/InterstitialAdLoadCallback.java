/*
 * Stand-in for the ad service's load callback (the ad service is not served by any registry).
 */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
