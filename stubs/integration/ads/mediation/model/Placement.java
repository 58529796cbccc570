// Stand-in for the IronSource mediation SDK: a named ad placement with its availability settings.
package integration.ads.mediation.model;

public class Placement {
    public final String placementName;
    /** Null when the server sent no settings for the placement. */
    public final CappingConfig availabilitySettings;

    public Placement(String placementName, CappingConfig availabilitySettings) {
        this.placementName = placementName;
        this.availabilitySettings = availabilitySettings;
    }
}
