package com.slideshow.core.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps an AdMob interstitial loading for the screen it was made for.
 */
public class AdManager {
    public final Activity activity;
    public InterstitialAd interstitialAd;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        // Each load makes a new ad object and drops the previous one, along with any ad it had
        // loaded.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads again unless an ad is already waiting, for example after a configuration change.
     */
    public void refresh() {
        // A null ad means load has not run yet.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            load();
        }
    }
}
