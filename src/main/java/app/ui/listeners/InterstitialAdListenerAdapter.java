/*
 * Receives interstitial ad events for the share screen. It keeps the ShareActivity it was built
 * with, but all six callbacks have empty bodies, so no event, a load error included, changes the
 * screen or its state.
 */
package app.ui.listeners;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.tortatra.photovideomaker.activity.ShareActivity;

public class InterstitialAdListenerAdapter implements InterstitialAdListener {
    public final ShareActivity activity;

    public InterstitialAdListenerAdapter(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
