// Stand-in for the Google Mobile Ads SDK (old API): the ad event callbacks, all empty by default.
package com.google.android.gms.ads;

/** Ad events; subclasses override the ones they need. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }
}
