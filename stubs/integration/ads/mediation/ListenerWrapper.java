// Stand-in for the IronSource mediation SDK: the wrapper that delivers show results to the app's interstitial listener on the main
// thread. The app sets no rewarded video or offerwall listener, so those results are only logged.
package integration.ads.mediation;

import android.os.Handler;
import android.os.Looper;

import integration.ads.mediation.listeners.ISListener;
import integration.ads.mediation.logger.BaseLogger.AdPlacement;
import integration.ads.mediation.logger.IronSourceError;
import integration.ads.mediation.logger.Logger;

public class ListenerWrapper {
    public volatile ISListener interstitialListener;

    public void onInterstitialAdShowFailed(IronSourceError error) {
        Logger.getInstance().log(AdPlacement.INTERNAL, "onInterstitialAdShowFailed(" + error + ")", 1);
        ISListener target = interstitialListener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onInterstitialAdShowFailed(error));
        }
    }

    public void onRewardedVideoAvailabilityChanged(boolean available) {
        Logger.getInstance().log(AdPlacement.INTERNAL, "onRewardedVideoAvailabilityChanged(" + available + ")", 1);
    }

    public void onOfferwallAvailable(boolean available, IronSourceError error) {
        Logger.getInstance().log(AdPlacement.INTERNAL, "onOfferwallAvailable(" + available + ", " + error + ")", 1);
    }
}
