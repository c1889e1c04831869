/*
 * Stand-in for the ad service's request (the ad service is not served by any registry): it
 * carries nothing, the stand-in service answers every request with an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
