// Stand-in for Google Mobile Ads' FullScreenContentCallback (the SDK can't be had).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError error) {}
}
