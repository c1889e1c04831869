/*
 * Stand-in for the ad service's error class (the ad service is not served by any registry). The
 * stand-in service never fails to show an ad, so nothing makes one.
 */
package com.google.android.gms.ads;

public class AdError {
}
