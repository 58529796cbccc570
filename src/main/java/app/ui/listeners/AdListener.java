package app.ui.listeners;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.tortatra.photovideomaker.activity.PhotoMotionActivity;

/**
 * Interstitial callbacks for the motion screen. The loading dialog is dismissed after a successful
 * load and after an error.
 */
public class AdListener implements InterstitialAdListener {
    public final PhotoMotionActivity.NetworkReceiver owner;

    public AdListener(PhotoMotionActivity.NetworkReceiver networkReceiver) {
        this.owner = networkReceiver;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Interstitial ad displayed callback
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Interstitial dismissed callback
    }

    /**
     * On error no ad is shown, and only the loading dialog is removed.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        // Ad error callback
        owner.outer.progressDialog.dismiss();
    }

    /**
     * Shows the ad as soon as it loads, then removes the loading dialog behind it.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        // Interstitial ad is loaded and ready to be displayed
        // Show the ad
        owner.outer.interstitialAd.show();
        owner.outer.progressDialog.dismiss();
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Ad clicked callback
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
    }
}
