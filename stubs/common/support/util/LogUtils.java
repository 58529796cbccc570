// Stand-in for the IronSource mediation SDK: a support logger that writes to android.util.Log.
package common.support.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void log(String message) {
        Log.d("LogUtils", message);
    }
}
