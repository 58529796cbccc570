/*
 * Receives the Facebook interstitial ad events tied to the album viewer's network change receiver.
 * The constructor keeps nothing, and all six callbacks have empty bodies, so loads, displays,
 * dismissals, clicks, impressions and errors trigger no action here.
 */
package app.ui.listeners;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.tortatra.photovideomaker.activity.ViewMyAlbumActivity;

public class AdLoadCallback implements InterstitialAdListener {
    public AdLoadCallback(ViewMyAlbumActivity.NetworkChangeReceiver networkChangeReceiver) {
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
