// Stand-in for the IronSource mediation SDK: the banner manager, which only tracks whether the app is in the foreground.
package integration.ads.mediation;

public class BannerManager {
    /** Set by the app's onResume (TRUE) and onPause (FALSE). */
    public volatile Boolean isInForeground = Boolean.FALSE;
}
