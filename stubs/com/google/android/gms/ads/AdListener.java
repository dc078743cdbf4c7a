// Stand-in for Google Mobile Ads' AdListener (the SDK can't be had): native ad load events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {}
}
