// Stand-in for the Google Mobile Ads SDK (old API): an ad request and its error codes.
package com.google.android.gms.ads;

/** A request for an ad, made through {@link Builder}. */
public final class AdRequest {
    /** Load failure code: no ad was available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
