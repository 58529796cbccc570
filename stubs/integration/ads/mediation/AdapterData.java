// Stand-in for the IronSource mediation SDK: what a network adapter reports from its static getIntegrationData(Activity).
package integration.ads.mediation;

import android.util.Pair;

import java.util.ArrayList;

public class AdapterData {
    public String version;
    public String name;
    /** Activity class names the adapter needs declared; null means none. */
    public String[] activities;
    /** Service class names the adapter needs declared; null means none. */
    public String[] services;
    /** Pairs of (class name to load, label to log); null means none. */
    public ArrayList<Pair<String, String>> externalLibraries;
    public boolean requiresWriteExternalStorage;
}
