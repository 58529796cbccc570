package app.ui.listeners;

import com.tortatra.photovideomaker.activity.PhotoMotionActivity;

import integration.ads.mediation.listeners.ISListener;
import integration.ads.mediation.logger.IronSourceError;

/**
 * IronSource interstitial listener for the motion screen. The Facebook listener (AdListener)
 * closes the loading dialog, so every callback here is empty.
 */
public class AdLoadListener implements ISListener {
    /**
     * This is the receiver the listener was made for; the callbacks below leave it untouched.
     */
    public final PhotoMotionActivity.NetworkReceiver owner;

    public AdLoadListener(PhotoMotionActivity.NetworkReceiver networkReceiver) {
        this.owner = networkReceiver;
    }

    /**
     * A failed load or show is not retried from here.
     */
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
    }

    @Override
    public void onInterstitialAdClosed() {
    }

    @Override
    public void onInterstitialAdOpened() {
    }

    @Override
    public void onInterstitialAdReady() {
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
    }

    @Override
    public void onInterstitialAdClicked() {
    }
}
