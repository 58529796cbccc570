// Stand-in for the IronSource mediation SDK: the base of the formatters that package events for one ad unit.
package integration.ads.mediation.events;

public abstract class EventsFormatter {
    public final int adUnit;

    protected EventsFormatter(int adUnit) {
        this.adUnit = adUnit;
    }
}
