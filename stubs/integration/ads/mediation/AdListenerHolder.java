// Stand-in for the IronSource mediation SDK: the holder that delivers interstitial load results to the app's listener, on the
// main thread.
package integration.ads.mediation;

import android.os.Handler;
import android.os.Looper;

import integration.ads.mediation.listeners.ISListener;
import integration.ads.mediation.logger.BaseLogger.AdPlacement;
import integration.ads.mediation.logger.IronSourceError;
import integration.ads.mediation.logger.Logger;

public class AdListenerHolder {
    private static final AdListenerHolder INSTANCE = new AdListenerHolder();

    public volatile ISListener listener;

    public static AdListenerHolder getInstance() {
        return INSTANCE;
    }

    public void onInterstitialAdLoadFailed(IronSourceError error) {
        Logger.getInstance().log(AdPlacement.INTERNAL, "onInterstitialAdLoadFailed(" + error + ")", 1);
        ISListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onInterstitialAdLoadFailed(error));
        }
    }
}
