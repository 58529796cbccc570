// Stand-in for the IronSource mediation SDK: the logger base and the places a log line comes from.
package integration.ads.mediation.logger;

public abstract class BaseLogger {
    /** Where a log line comes from: the public API, the SDK's internals or native code. */
    public enum AdPlacement {
        API,
        INTERNAL,
        NATIVE
    }

    /** Level 0 is debug, 1 info, 2 warning, 3 (or more) error. */
    public abstract void log(AdPlacement placement, String message, int level);

    public abstract void logException(AdPlacement placement, String message, Throwable e);
}
