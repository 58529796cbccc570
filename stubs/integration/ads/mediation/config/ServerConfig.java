// Stand-in for the IronSource mediation SDK: the configuration the server sends after init. None ever arrives here.
package integration.ads.mediation.config;

import integration.ads.mediation.model.Placement;

public class ServerConfig {
    public AdUnits adUnits;

    public static class AdUnits {
        public InterstitialConfig interstitialConfig;
    }

    public static class InterstitialConfig {
        public Placement defaultPlacement;
    }
}
