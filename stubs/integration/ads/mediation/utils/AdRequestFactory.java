// Stand-in for the IronSource mediation SDK: SDK preferences (the same "Mediation_Shared_Preferences" file the app helper reads)
// and the general properties put into every event.
package integration.ads.mediation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequestFactory {
    public static final String PREFERENCES = "Mediation_Shared_Preferences";
    private static final String SDK_VERSION = "6.17.0";

    private AdRequestFactory() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, 0);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void saveBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void saveLongPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void saveStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Event data: the demand-only flag, then the optional extras (a programmatic flag and an ad
     * unit, in that order), then the SDK version and the client time.
     */
    public static JSONObject buildGeneralProperties(boolean isDemandOnly, Object... extras) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("isDemandOnly", isDemandOnly);
            if (extras.length > 0) {
                properties.put("programmatic", extras[0]);
            }
            if (extras.length > 1) {
                properties.put("adUnit", extras[1]);
            }
            properties.put("sdkVersion", SDK_VERSION);
            properties.put("clientTimestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return properties;
    }
}
