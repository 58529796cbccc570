// Stand-in for the IronSource mediation SDK: the outcome of a capping check.
package integration.ads.mediation.utils;

public enum CappingResult {
    CAPPED_PER_DELIVERY,
    CAPPED_PER_COUNT,
    CAPPED_PER_PACE,
    NOT_CAPPED
}
