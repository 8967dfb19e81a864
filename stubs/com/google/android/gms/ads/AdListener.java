// Stand-in for the ad SDK's AdListener: onAdClosed() is called when an interstitial closes.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
