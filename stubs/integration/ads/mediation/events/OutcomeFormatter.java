// Stand-in for the IronSource mediation SDK: the "outcome" events formatter.
package integration.ads.mediation.events;

public class OutcomeFormatter extends EventsFormatter {
    public OutcomeFormatter(int adUnit) {
        super(adUnit);
    }
}
