// Stand-in for the IronSource mediation SDK: the "ironbeast" events formatter.
package integration.ads.mediation.events;

public class IronBeastFormatter extends EventsFormatter {
    public IronBeastFormatter(int adUnit) {
        super(adUnit);
    }
}
