// Stand-in for the IronSource mediation SDK: the outcome of an app key check.
package integration.ads.mediation.config;

import integration.ads.mediation.logger.IronSourceError;

public final class AppKeyResult {
    public final boolean valid;
    /** Why the key was rejected; null when valid. */
    public final IronSourceError error;

    public AppKeyResult(boolean valid, IronSourceError error) {
        this.valid = valid;
        this.error = error;
    }
}
