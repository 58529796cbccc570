// Stand-in for the IronSource mediation SDK: the registry of the app's interstitial listener (callers lock on it to set it).
package integration.ads.mediation;

import integration.ads.mediation.listeners.ISListener;

public class ListenerRegistry {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    public ISListener listener;

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }
}
