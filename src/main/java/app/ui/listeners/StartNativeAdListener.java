/*
 * Shows the start screen's native ad once it loads, and logs the other ad events under
 * StartActivity.TAG. The screen is reached through the connectivity receiver's outer
 * StartActivity. That activity supplies the current nativeAd, the facebook_nativeAds container and
 * the stored screenWidth and screenHeight, so no display metrics are read here.
 */
package app.ui.listeners;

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
import com.tortatra.photovideomaker.activity.StartActivity;

public class StartNativeAdListener implements NativeAdListener {
    public final StartActivity.ConnectivityReceiver owner;

    public StartNativeAdListener(StartActivity.ConnectivityReceiver connectivityReceiver) {
        this.owner = connectivityReceiver;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d(StartActivity.TAG, "Native ad impression logged!");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d(StartActivity.TAG, "Native ad is loaded and ready to be displayed!");

        // Ignores a load callback for any ad other than the one the screen currently holds, and
        // also when that field is null.
        if (owner.outer.nativeAd == null || owner.outer.nativeAd != ad) {
            return;
        }

        // Inflate Native Ad into Container
        NativeAdViewAttributes attributes = new NativeAdViewAttributes();
        View inflate = NativeAdView.render(owner.outer, owner.outer.nativeAd, attributes);

        NativeAdLayout adContainer =  owner.outer.findViewById(R.id.facebook_nativeAds);
        // Sized from the activity's stored screen dimensions: full width and 40 percent of the
        // height in integer arithmetic, so a screenHeight of 2000 gives a 2000 * 40 / 100 =
        // 800-pixel ad.
        adContainer.addView(inflate, new LinearLayout.LayoutParams(owner.outer.screenWidth, owner.outer.screenHeight * 40/ 100));
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Log.e(StartActivity.TAG, "Native ad failed to load: " + error.getErrorMessage());
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d(StartActivity.TAG, "Native ad clicked!");
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        Log.e(StartActivity.TAG, "Native ad finished downloading all assets.");
    }
}
