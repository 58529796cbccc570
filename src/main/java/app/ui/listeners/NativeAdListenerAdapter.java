/*
 * Renders the share screen's Facebook native ad once it has loaded, and logs the other ad events
 * under ShareActivity.TAG. onAdLoaded renders the screen's current nativeAd with default view
 * attributes and adds it to the facebook_nativeAds container.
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
import com.tortatra.photovideomaker.activity.ShareActivity;

public class NativeAdListenerAdapter implements NativeAdListener {
    public final ShareActivity activity;

    public NativeAdListenerAdapter(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d(ShareActivity.TAG, "Native ad impression logged!");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d(ShareActivity.TAG, "Native ad is loaded and ready to be displayed!");

        // Skips the callback when the screen holds no ad or holds a different one from the ad that
        // loaded, so only the current ad is rendered.
        if (activity.nativeAd == null || activity.nativeAd != ad) {
            return;
        }

        // Inflate Native Ad into Container
        NativeAdViewAttributes attributes = new NativeAdViewAttributes();
        View inflate = NativeAdView.render(activity, activity.nativeAd, attributes);

        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics with the default display's size in pixels, read again on each load.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        NativeAdLayout adContainer =  activity.findViewById(R.id.facebook_nativeAds);
        // The ad spans the full display width and 40 percent of its height. Multiplying before
        // dividing keeps integer precision: a 2340-pixel-high display gives 2340 * 40 / 100 = 936
        // pixels.
        adContainer.addView(inflate, new LinearLayout.LayoutParams(width, height * 40/ 100));
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Log.e(ShareActivity.TAG, "Native ad failed to load: " + error.getErrorMessage());
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d(ShareActivity.TAG, "Native ad clicked!");
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        Log.e(ShareActivity.TAG, "Native ad finished downloading all assets.");
    }
}
