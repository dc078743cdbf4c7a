// Stand-in for Google Mobile Ads' LoadAdError (the SDK can't be had): the error of a failed load.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    /** The stand-in never has an ad: every load ends with this "no fill" error. */
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message) { super(code, message); }

    public static LoadAdError noFill() { return new LoadAdError(NO_FILL, "No ad: ads are a stand-in here"); }

    /** Delivers a result later on the main looper, as an asynchronous SDK would. */
    public static void postOnMain(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
