// Stand-in for the Facebook Audience Network SDK: callbacks of a native ad.
package com.facebook.ads;

/** Callbacks of a {@link NativeAd}; with no ad server only onError is ever called. */
public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
