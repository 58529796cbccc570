// Stand-in for the IronSource mediation SDK: the thread that checks the integration with the server. There is no server, so it
// only logs that the check was skipped.
package integration.ads.mediation.verification;

import android.app.Activity;
import android.util.Log;

public class VerificationThread extends Thread {
    private final String packageName;

    public VerificationThread(Activity activity) {
        super("VerificationThread");
        this.packageName = activity.getPackageName();
    }

    @Override
    public void run() {
        Log.i("IntegrationHelper", "Server verification of " + packageName + " skipped - no server to reach");
    }
}
