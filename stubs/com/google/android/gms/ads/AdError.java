// Stand-in for Google Mobile Ads' AdError (the SDK can't be had): an error's message.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
