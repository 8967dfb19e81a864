// Stand-in for the ad SDK's AdRequest: a request that carries nothing to a server.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /** Takes a test device id; the stand-in has no devices to register it with. */
        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        /**
         * This stub returns an empty request and ignores everything given to the builder, whereas
         * the SDK's request carries those settings.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
