// Stand-in for the IronSource mediation SDK: the second interstitial manager. No ad network ever fills, so a load ends in the
// load-failed callback and no ad is ever ready.
package integration.ads.mediation;

import integration.ads.mediation.logger.IronSourceError;

public class InterstitialManagerV2 {
    public boolean isReady() {
        return false;
    }

    public void load() {
        AdListenerHolder.getInstance().onInterstitialAdLoadFailed(new IronSourceError(509, "Interstitial - No ads to show"));
    }
}
