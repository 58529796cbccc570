// Stand-in for the IronSource mediation SDK: the session that fetches the SDK configuration at init. There is no config server, so
// init always ends INIT_FAILED and tells its init listeners so.
package integration.ads.mediation;

import android.content.Context;

import integration.ads.mediation.logger.BaseLogger.AdPlacement;
import integration.ads.mediation.logger.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public enum InitState {
        NOT_INIT,
        INIT_IN_PROGRESS,
        INIT_FAILED,
        INITIATED
    }

    public interface InitListener {
        void onInitFailed(String reason);
    }

    public final List<InitListener> initListeners = new CopyOnWriteArrayList<>();
    private InitState initState = InitState.NOT_INIT;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String userId) {
        setInitState(InitState.INIT_IN_PROGRESS);
        Logger.getInstance().log(AdPlacement.INTERNAL, "init(appKey:" + appKey + ", userId:" + userId + ")", 1);
        // The configuration would come from the server here; there is none to reach.
        String reason = "no configuration server to reach";
        setInitState(InitState.INIT_FAILED);
        Logger.getInstance().log(AdPlacement.INTERNAL, "init failed: " + reason, 3);
        for (InitListener listener : initListeners) {
            listener.onInitFailed(reason);
        }
    }

    public synchronized void setInitState(InitState state) {
        initState = state;
    }

    public synchronized InitState getInitState() {
        return initState;
    }

    public synchronized boolean isInitFailed() {
        return initState == InitState.INIT_FAILED;
    }
}
