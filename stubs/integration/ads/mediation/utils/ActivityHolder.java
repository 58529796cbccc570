// Stand-in for the IronSource mediation SDK: the current activity and the listeners told of its lifecycle.
package integration.ads.mediation.utils;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityHolder {
    private static final ActivityHolder INSTANCE = new ActivityHolder();

    public Activity activity;
    public final Map<String, LifecycleListener> listeners = new ConcurrentHashMap<>();

    public static ActivityHolder getInstance() {
        return INSTANCE;
    }

    public interface LifecycleListener {
        void onResume(Activity a);

        void onPause(Activity a);
    }
}
