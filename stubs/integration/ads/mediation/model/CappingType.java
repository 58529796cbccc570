// Stand-in for the IronSource mediation SDK: the window a show count is capped over; value is what preferences store.
package integration.ads.mediation.model;

public enum CappingType {
    PER_DAY("d"),
    PER_HOUR("h");

    public final String value;

    CappingType(String value) {
        this.value = value;
    }
}
