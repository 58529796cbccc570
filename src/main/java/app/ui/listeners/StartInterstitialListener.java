package app.ui.listeners;

import integration.ads.mediation.listeners.ISListener;
import integration.ads.mediation.logger.IronSourceError;
import integration.helper.AdHelper;

import com.tortatra.photovideomaker.activity.StartActivity;

/**
 * Listener for the start screen. A failed load, a failed show, a closed ad and a ready ad each
 * dismiss the shared progress dialog.
 */
public class StartInterstitialListener implements ISListener {
    public final StartActivity.ConnectivityReceiver owner;

    public StartInterstitialListener(StartActivity.ConnectivityReceiver connectivityReceiver) {
        this.owner = connectivityReceiver;
    }

    @Override
    public void onInterstitialAdOpened() {

    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        owner.outer.progressDialog.dismiss();
    }

    @Override
    public void onInterstitialAdShowSucceeded() {

    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        owner.outer.progressDialog.dismiss();
    }

    @Override
    public void onInterstitialAdReady() {
        // Runs AdHelper.showInterstitialAd() first, then dismisses the dialog.
        AdHelper.showInterstitialAd();
        owner.outer.progressDialog.dismiss();
    }

    @Override
    public void onInterstitialAdClosed() {
        owner.outer.progressDialog.dismiss();
    }

    @Override
    public void onInterstitialAdClicked() {

    }
}
