// Stand-in for Google Mobile Ads' LoadAdError (the SDK can't be had): the error of a failed load.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(String message) { super(message); }

    /** The stand-in never has an ad: every load ends with this "no fill" error. */
    public static LoadAdError noFill() { return new LoadAdError("No ad: ads are a stand-in here"); }

    /** Delivers a result later on the main looper, as an asynchronous SDK would. */
    public static void postOnMain(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
