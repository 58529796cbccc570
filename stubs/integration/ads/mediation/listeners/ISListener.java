// Stand-in for the IronSource mediation SDK: the interstitial listener the app implements.
package integration.ads.mediation.listeners;

import integration.ads.mediation.logger.IronSourceError;

public interface ISListener {
    /** The load failed. */
    void onInterstitialAdLoadFailed(IronSourceError error);

    /** The show failed. */
    void onInterstitialAdShowFailed(IronSourceError error);

    /** The ad was closed. */
    void onInterstitialAdClosed();

    /** The ad was opened. */
    void onInterstitialAdOpened();

    /** An ad is ready to show. */
    void onInterstitialAdReady();

    /** The show succeeded. */
    void onInterstitialAdShowSucceeded();

    /** The ad was clicked. */
    void onInterstitialAdClicked();
}
