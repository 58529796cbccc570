// Stand-in for the IronSource mediation SDK: the events manager. With no server to send to, events are kept in memory and logged.
package integration.ads.mediation.events;

import integration.ads.mediation.logger.BaseLogger.AdPlacement;
import integration.ads.mediation.logger.Logger;
import integration.ads.tracking.AdEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventsManager {
    private static final EventsManager INSTANCE = new EventsManager();

    /** Every event logged so far, oldest first. */
    public final List<AdEvent> events = Collections.synchronizedList(new ArrayList<>());

    public static EventsManager getInstance() {
        return INSTANCE;
    }

    public void logEvent(AdEvent event) {
        events.add(event);
        Logger.getInstance().log(AdPlacement.INTERNAL, "logEvent: " + event, 0);
    }
}
