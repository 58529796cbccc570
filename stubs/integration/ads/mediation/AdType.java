// Stand-in for the IronSource mediation SDK: the ad units the SDK can initialize.
package integration.ads.mediation;

public enum AdType {
    REWARDED_VIDEO("rewardedVideo"),
    INTERSTITIAL("interstitial"),
    OFFERWALL("offerwall"),
    BANNER("banner");

    /** Name of the unit in event data. */
    public final String value;

    AdType(String value) {
        this.value = value;
    }
}
