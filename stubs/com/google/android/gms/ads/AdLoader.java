// Stand-in for Google Mobile Ads' AdLoader (the SDK can't be had): never has an ad;
// loadAd reports AdListener.onAdFailedToLoad on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final AdListener listener;
    private boolean loading;

    private AdLoader(AdListener listener) { this.listener = listener; }

    public boolean isLoading() { return loading; }

    public void loadAd(AdRequest request) {
        loading = true;
        LoadAdError.postOnMain(() -> {
            loading = false;
            if (listener != null) listener.onAdFailedToLoad(LoadAdError.noFill());
        });
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {}

        /** Kept for the callers; no native ad ever arrives, so the listener is never called. */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onLoaded) { return this; }

        public Builder withAdListener(AdListener listener) { this.listener = listener; return this; }

        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        public AdLoader build() { return new AdLoader(listener); }
    }
}
