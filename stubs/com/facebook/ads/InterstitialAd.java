// Stand-in for the Facebook Audience Network SDK: a full-screen interstitial ad.
package com.facebook.ads;

import android.content.Context;

/**
 * An interstitial that never fills (see UnfilledAd), so it is never loaded.
 */
public class InterstitialAd extends UnfilledAd {
    private InterstitialAdListener listener;

    /**
     * Ignores both arguments, unlike the real SDK.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    void noFill() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the ad if one is loaded; none ever is, so this returns false. */
    public boolean show() {
        return false;
    }
}
