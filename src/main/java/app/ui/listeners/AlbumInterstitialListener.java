package app.ui.listeners;

import com.google.android.gms.ads.AdListener;
import com.tortatra.photovideomaker.activity.MyAlbumActivity;

/**
 * AdMob interstitial listener for My Album. A tap on a video shows the ad only when it has
 * loaded, so nothing needs to happen here.
 */
public class AlbumInterstitialListener extends AdListener {
    public final MyAlbumActivity.MyAlbumConnectivityReceiver owner;

    /**
     * Keeps the receiver it was made for; every AdListener callback keeps its default.
     */
    public AlbumInterstitialListener(MyAlbumActivity.MyAlbumConnectivityReceiver receiver) {
        this.owner = receiver;
    }
}
