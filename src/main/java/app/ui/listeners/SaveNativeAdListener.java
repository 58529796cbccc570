/*
 * Renders the save screen's native ad into its facebook_nativeAds container once loading succeeds,
 * and logs the other events under SaveActivity.TAG. The listener reaches the SaveActivity through
 * the receiver's outer field. That field supplies the current nativeAd, the window metrics used
 * for sizing and the container view.
 */
package app.ui.listeners;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.tortatra.photovideomaker.R;
import com.tortatra.photovideomaker.activity.SaveActivity;

/**
 * Event listener used by Facebook ads for when the native ad of the save screen completes
 * an asynchronous operation.
 */
public class SaveNativeAdListener implements NativeAdListener {
    /**
     * Connectivity receiver whose outer SaveActivity supplies the ad, the display metrics and the
     * container.
     */
    public final SaveActivity.SaveConnectivityReceiver owner;

    public SaveNativeAdListener(SaveActivity.SaveConnectivityReceiver networkReceiver) {
        this.owner = networkReceiver;
    }

    @Override
    public void onLoggingImpression(Ad nativeAd) {
        Log.d(SaveActivity.TAG, "Native ad impression logged!");
    }

    @Override
    public void onAdLoaded(Ad nativeAd) {
        Log.d(SaveActivity.TAG, "Native ad is loaded and ready to be displayed!");

        // Renders only when the loaded ad is the very instance the screen currently holds; a
        // callback for any other ad, or after the field is cleared, does nothing.
        if (owner.outer.nativeAd != null && owner.outer.nativeAd == nativeAd) {
            NativeAdViewAttributes attributes = new NativeAdViewAttributes();
            View inflate = NativeAdView.render(owner.outer, owner.outer.nativeAd, attributes);
            DisplayMetrics metrics = new DisplayMetrics();
            owner.outer.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            NativeAdLayout adContainer =  owner.outer.findViewById(R.id.facebook_nativeAds);
            // Width is the full display width and height is 40 percent of the display height,
            // computed in integer arithmetic, so a 1920-pixel display gives 1920 * 40 / 100 = 768
            // pixels.
            adContainer.addView(inflate, new LinearLayout.LayoutParams(width, height * 40/ 100));
        }
    }

    @Override
    public void onError(Ad nativeAd, AdError error) {
        // Failures are only logged, so nothing is added to the container.
        Log.e(SaveActivity.TAG, "Native ad failed to load: " + error.getErrorMessage());
    }

    @Override
    public void onAdClicked(Ad nativeAd) {
        Log.d(SaveActivity.TAG, "Native ad clicked!");
    }

    @Override
    public void onMediaDownloaded(Ad nativeAd) {
        Log.e(SaveActivity.TAG, "Native ad finished downloading all assets.");
    }
}
