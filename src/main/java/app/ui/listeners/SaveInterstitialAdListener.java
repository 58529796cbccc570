package app.ui.listeners;

import com.google.android.gms.ads.AdListener;
import com.tortatra.photovideomaker.activity.SaveActivity;

/**
 * AdMob interstitial listener for the save screen. The export shows the ad only when it has
 * loaded, so nothing needs to happen here.
 */
public class SaveInterstitialAdListener extends AdListener {
    public final SaveActivity.SaveConnectivityReceiver owner;

    /**
     * Keeps the receiver it was made for; every callback keeps its default.
     */
    public SaveInterstitialAdListener(SaveActivity.SaveConnectivityReceiver receiver) {
        this.owner = receiver;
    }
}
