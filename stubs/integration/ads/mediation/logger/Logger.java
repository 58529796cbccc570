// Stand-in for the IronSource mediation SDK: the SDK logger, which writes to android.util.Log.
package integration.ads.mediation.logger;

import android.util.Log;

public class Logger extends BaseLogger {
    private static final String TAG = "Mediation";
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    @Override
    public void log(AdPlacement placement, String message, int level) {
        int priority = Math.min(Log.ERROR, Log.DEBUG + Math.max(0, level));
        Log.println(priority, TAG, placement + ": " + message);
    }

    @Override
    public void logException(AdPlacement placement, String message, Throwable e) {
        Log.e(TAG, placement + ": " + message, e);
    }
}
