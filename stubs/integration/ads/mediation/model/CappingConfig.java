// Stand-in for the IronSource mediation SDK: a placement's delivery, capping and pacing settings.
package integration.ads.mediation.model;

public class CappingConfig {
    public final boolean deliveryEnabled;
    public final boolean cappingEnabled;
    public final int maxShows;
    public final CappingType cappingType;
    public final boolean pacingEnabled;
    public final int secondsBetweenShows;

    public CappingConfig(boolean deliveryEnabled, boolean cappingEnabled, int maxShows, CappingType cappingType,
            boolean pacingEnabled, int secondsBetweenShows) {
        this.deliveryEnabled = deliveryEnabled;
        this.cappingEnabled = cappingEnabled;
        this.maxShows = maxShows;
        this.cappingType = cappingType;
        this.pacingEnabled = pacingEnabled;
        this.secondsBetweenShows = secondsBetweenShows;
    }
}
