// Stand-in for the Facebook Audience Network SDK: callbacks of an interstitial ad.
package com.facebook.ads;

/** Callbacks of an {@link InterstitialAd}; with no ad server only onError is ever called. */
public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
