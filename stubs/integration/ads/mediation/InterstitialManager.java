// Stand-in for the IronSource mediation SDK: the interstitial manager. No ad network ever fills, so a load ends in the load-failed
// callback and no ad is ever ready.
package integration.ads.mediation;

import integration.ads.mediation.logger.BaseLogger.AdPlacement;
import integration.ads.mediation.logger.IronSourceError;
import integration.ads.mediation.logger.Logger;

public class InterstitialManager implements SessionManager.InitListener {
    public boolean isReady() {
        return false;
    }

    public void loadInterstitial() {
        AdListenerHolder.getInstance().onInterstitialAdLoadFailed(new IronSourceError(509, "Interstitial - No ads to show"));
    }

    @Override
    public void onInitFailed(String reason) {
        Logger.getInstance().log(AdPlacement.INTERNAL, "Interstitial init failed: " + reason, 2);
    }
}
