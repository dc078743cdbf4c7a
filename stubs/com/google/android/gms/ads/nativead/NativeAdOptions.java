// Stand-in for Google Mobile Ads' NativeAdOptions (the SDK can't be had): no options.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
