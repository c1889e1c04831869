/*
 * Stand-in for the ad service's full screen callback (the ad service is not served by any
 * registry). The stand-in interstitial calls it when it shows and when it is dismissed.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
