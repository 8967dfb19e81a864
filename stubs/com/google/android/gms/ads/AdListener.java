// Stand-in for the ad SDK's AdListener: c() is called when an interstitial closes.
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void c() {
    }
}
